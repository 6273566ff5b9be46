/*
 * Nested data classes shaped like a wrapped response: a Cart holds an Info, whose list holds Bean
 * items, and each Bean carries one Wifi record.
 */
package com.torravik.shulian.model

data class Cart(val info: Info) {
    data class Info(val list: ArrayList<Bean>)
    /**
     * Only num and select are var, so they can be changed in place on an existing Bean.
     */
    data class Bean(
        val id: Int,
        val gid: Int,
        val aid: Int,
        val wid: Int,
        var num: Int,
        val name: String,
        val lables: String,
        val price: String,
        val discount: String,
        val img: String,
        val attr_title: String,
        val wifi: Wifi,
        var select: Boolean
    )

    data class Wifi(val id: Int, val name: String, val alias_name: String, val qr_hash: String, val qr_code: String)
}

/*
 * Holds a welfare list: info wraps an ArrayList of Bean entries, each with names, labels, image,
 * two prices and create_at.
 */
package com.torravik.shulian.model

/**
 *福利列表
 */
data class Welfare(val info: Info) {
    data class Info(
        val list: ArrayList<Bean>
    )

    data class Bean(
        val id: Int,
        val welfare_name: String,
        val lables: String,
        val image: String,
        val price: String,
        val member_price: String,
        val name_txt: String,
        val create_at: Long
    )
}

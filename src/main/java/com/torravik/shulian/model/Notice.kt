/*
 * Holds a list of notice entries nested under info, each Bean keeping its creation time as a Long.
 */
package com.torravik.shulian.model

data class Notice(val info: Info) {

    data class Info(val list: ArrayList<Bean>)

    data class Bean(
        val id: Int,
        val title: String,
        val content: String,
        val notice_type: Int,
        val notice_url: String,
        val user_ids: String,
        val create_at: Long
    )


}

/*
 * Announcement answer, with state, title and content in info.
 */
package com.torravik.shulian.model

//公告，state 为 1 时展示
data class Announce(val info: Info) {
    data class Info(val state: Int, val title: String, val content: String)
}

/*
 * Unread count answer: info holds unread_num and five further fields kept as strings.
 */
package com.torravik.shulian.model

data class UnReadMsg(val info: Info) {
    data class Info(
            val unread_num: Int,
            val wallet: String,
            val cumulative: String,
            val friend: String,
            val circle: String,
            val withdrawal: String
    )
}

/*
 * A flat data class of type, code and msg, compared by value.
 */
package com.torravik.shulian.model

data class Event(
    val type: Int,
    val code: Int,
    val msg: String
)

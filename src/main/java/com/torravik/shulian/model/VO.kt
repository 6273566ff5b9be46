package com.torravik.shulian.model

/**
 * The wrapper of every /v1 answer: code 200 is success, any other code a failure whose msg can be
 * shown to the user.
 */
data class VO<T>(
        val code: Int,
        val msg: String,
        val data: T?
)

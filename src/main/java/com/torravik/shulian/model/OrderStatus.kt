/*
 * Wraps a single integer status code inside an info field.
 */
package com.torravik.shulian.model

data class OrderStatus(val info: Info) {

    data class Info(val status: Int)
}

/*
 * Describes one ordered item with its price kept as text; implementing Serializable lets it go
 * through Java object serialization.
 */
package com.torravik.shulian.model

import java.io.Serializable

data class OrderInfo(
    val order_id: Int,
    val wid: Int,
    val num: Int,
    val name: String,
    val price: String,
    val img: String,
    val attr_title: String,
    val wifi_name: String,
    val wifi_alias_name: String,
    val wifi_img: String
) : Serializable

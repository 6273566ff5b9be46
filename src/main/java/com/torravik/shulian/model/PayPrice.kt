/*
 * Price breakdown for a payment, with the four fees held as Double.
 */
package com.torravik.shulian.model

data class PayPrice(val info: Info) {
    data class Info(
        val goods_fee: Double,
        val total_fee: Double,
        val freight_fee: Double,
        val discount_fee: Double
    )

}

/*
 * Promotion details: seven String fields under info, including self, friend and circle merchant
 * numbers.
 */
package com.torravik.shulian.model

data class PromoteDetails(val info: Info) {
    data class Info(val cumulative: String, val friend: String, val circle: String,
                    val withdrawal: String, val self_merchant_num: String,val friend_merchant_num: String,
                    val circle_merchant_num: String)
}

/*
 * Two levels of wrapping lead to a single WX record with four fields.
 */
package com.torravik.shulian.model

data class CustomerService(val info: Info) {
    data class Info(val info: WX)
    data class WX(val id: Int, val nickname: String, val qrcode: String, val wxnumber: String)
}

/*
 * Payment response: an order number plus the signed prepay fields, reached through info.info.
 */
package com.torravik.shulian.model

//支付返回参数
data class PayMessage(val info: Info) {
    data class Info(val info: PayInfo, val order_no: String)

    data class PayInfo(
        val appid: String,
        val partnerid: String,//商户号
        val prepayid: String,
        val `package`: String,
        val noncestr: String,
        val timestamp: String,
        val sign: String,
        val biz_content: String
    )
}

/*
 * Profile answer. Both info and alipayInfo inside it may be null, so readers must check each one
 * before use.
 */
package com.torravik.shulian.model

data class UserInfo(val info: Info?) {

    /**
     * alipay_state: 0 unbound, 1 under review, 2 bound, 3 refused.
     */
    data class Info(
            val avatar: String,
            val mobile: String,
            val invate_code: String,
            val alipay_state: Int,
            val wifi_num: Int,
            val alipayInfo: AlipayInfo?
    )

    data class AlipayInfo(val full_name: String, val account: String)
}

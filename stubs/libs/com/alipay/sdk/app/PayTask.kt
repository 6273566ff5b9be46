// Stand-in for the Alipay SDK (not served): a billing stand-in that never takes a payment. Every
// payV2 call answers as if the user had cancelled (resultStatus 6001).
package com.alipay.sdk.app

import android.app.Activity

class PayTask(private val activity: Activity) {
    fun payV2(orderInfo: String, showLoading: Boolean): Map<String, String> =
        mapOf("resultStatus" to "6001", "memo" to "用户中途取消", "result" to "")
}

/*
 * Starts Alipay or WeChat payments after checking that the matching app is installed, and shows a
 * toast otherwise. Alipay runs on a worker thread and posts its result to the caller's Handler;
 * WeChat payments go through an API object created on each call and kept in mWXApi.
 */
package com.torravik.shulian.utils

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.content.pm.PackageManager
import android.net.Uri
import android.os.Handler
import android.os.Message
import com.alipay.sdk.app.PayTask
import com.tencent.mm.opensdk.modelpay.PayReq
import com.tencent.mm.opensdk.openapi.IWXAPI
import com.tencent.mm.opensdk.openapi.WXAPIFactory

object PayUtil {
    private const val WE_CHAT_APP_ID = "YOUR_WECHAT_APP_ID"
    var mWXApi: IWXAPI? = null

    /**
     * 支付宝支付
     */
    fun payWithAl(activity: Activity, orderInfo: String, handler: Handler) {
        if (isAlipayAvailable(activity)){
            // 在子线程中调用
            val payThread = Thread {
                val result = PayTask(activity).payV2(orderInfo, true)

                val msg = Message()
                msg.obj = result
                handler.sendMessage(msg)
            }
            payThread.start()
        } else {
            CustomToast.info("检测到未安装支付宝")
        }
    }

    /**
     * 微信支付
     */
    fun payWithWx(context: Context, req: PayReq) {
        if (isWeChatAvailable(context)) {
            // A new API instance is built and registered with the app id before every request,
            // replacing any earlier one in mWXApi.
            mWXApi = WXAPIFactory.createWXAPI(context, WE_CHAT_APP_ID)
            mWXApi?.apply {
                registerApp(WE_CHAT_APP_ID)
                sendReq(req)
            }
        } else {
            CustomToast.info("检测到未安装微信")
        }
    }

    /**
     * 支付宝是否安装
     */
    private fun isAlipayAvailable(context: Context): Boolean {
        val uri: Uri = Uri.parse("alipays://platformapi/startApp")
        val intent: Intent = Intent(Intent.ACTION_VIEW, uri)
        return intent.resolveActivity(context.packageManager) != null
    }

    /**
     * 微信是否安装
     */
    private fun isWeChatAvailable(context: Context): Boolean {
        var mWeChatAvailable: Boolean
        try {
            // 检测是否安装微信
            context.packageManager.apply {
                getPackageInfo("com.tencent.mm", PackageManager.GET_ACTIVITIES)
            }
            mWeChatAvailable = true
        } catch (e: Exception) {
            mWeChatAvailable = false
        }
        return mWeChatAvailable
    }
}

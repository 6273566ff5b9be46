/*
 * Hands launch intents to PayUtil.mWXApi, which calls back onResp; a pay response is reposted as
 * an Event on the default EventBus and the activity then closes.
 */
package com.torravik.shulian.wxapi

import android.content.Intent
import com.torravik.shulian.R
import com.torravik.shulian.base.BaseActivity
import com.torravik.shulian.model.Event
import com.torravik.shulian.utils.PayUtil
import com.tencent.mm.opensdk.constants.ConstantsAPI
import com.tencent.mm.opensdk.modelbase.BaseReq
import com.tencent.mm.opensdk.modelbase.BaseResp
import com.tencent.mm.opensdk.openapi.IWXAPIEventHandler
import org.greenrobot.eventbus.EventBus

class WXPayEntryActivity : BaseActivity(), IWXAPIEventHandler {

    override fun layoutId(): Int {
        return R.layout.activity_wx_pay
    }

    override fun initData() {
        // When PayUtil.mWXApi is null, the intent is skipped and no callback follows.
        PayUtil.mWXApi?.handleIntent(intent, this)
    }

    override fun onNewIntent(intent: Intent) {
        super.onNewIntent(intent)
        // Replacing the stored intent keeps later reads of intent consistent with the redelivered
        // one.
        setIntent(intent)
        PayUtil.mWXApi?.handleIntent(intent, this)
    }

    /**
     * 支付结果回调
     * @param resp BaseResp
     */
    override fun onResp(resp: BaseResp) {
        // 微信支付返回的response类型 BaseResp
        if (resp.type == ConstantsAPI.COMMAND_PAY_BY_WX) {
            val eventBus = EventBus.getDefault()
            // A null errStr is posted as an empty string.
            eventBus.post(Event(1, resp.errCode, resp.errStr ?: ""))
            // Only pay responses close the activity; other response types leave it open.
            finish()
        }
    }

    /**
     * Incoming requests are ignored.
     */
    override fun onReq(req: BaseReq) {
    }
}

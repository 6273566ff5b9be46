/*
 * Fetches the WiFi guide through RetrofitManager.wifiGuide and forwards the result to the attached
 * view.
 */
package com.torravik.shulian.ui.wifi

import com.torravik.shulian.base.BaseObserver
import com.torravik.shulian.base.BasePresenter
import com.torravik.shulian.model.WifiGuide
import com.torravik.shulian.net.RetrofitManager
import io.reactivex.disposables.Disposable

/**
 * WiFi使用指南
 */
class WifiIntroducePresenter : BasePresenter<WifiIntroduceContact.View>(),
    WifiIntroduceContact.Presenter {

    override fun getIntroduce() {
        RetrofitManager.wifiGuide(object : BaseObserver<WifiGuide>() {
            override fun success(code: Int, msg: String, data: WifiGuide) {
                // mView is null once the view has detached, so callbacks after the popup is
                // destroyed do nothing.
                mView?.getIntroduceSuccess(data)
            }

            // Only the message reaches the view; the failure code is dropped.
            override fun failure(code: Int, msg: String) {
                mView?.getIntroduceFail(msg)
            }

            // The subscription is passed to BasePresenter's addDisposable, which tracks it
            // together with the presenter's other subscriptions.
            override fun disposable(d: Disposable) {
                addDisposable(d)
            }
        })
    }

}

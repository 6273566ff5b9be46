/*
 * Fetches the Wi-Fi list through RetrofitManager and hands either the list or the failure message
 * to the attached WifiContact view.
 */
package com.torravik.shulian.ui.product

import com.torravik.shulian.base.BaseObserver
import com.torravik.shulian.base.BasePresenter
import com.torravik.shulian.model.WifiList
import com.torravik.shulian.net.RetrofitManager
import io.reactivex.disposables.Disposable

class WifiPresenter : BasePresenter<WifiContact.View>(), WifiContact.Presenter {
    override fun getWifiList() {
        RetrofitManager.wifiList(object : BaseObserver<WifiList>() {
            override fun success(code: Int, msg: String, data: WifiList) {
                // When mView is null the result is dropped instead of being delivered.
                mView?.getWifiListSuccess(data)
            }

            override fun disposable(d: Disposable) {
                // The subscription goes to addDisposable so the presenter keeps track of it
                // alongside its other requests.
                addDisposable(d)
            }

            override fun failure(code: Int, msg: String) {
                mView?.getWifiListFail(msg)
            }
        }, 1, 100)
    }
}

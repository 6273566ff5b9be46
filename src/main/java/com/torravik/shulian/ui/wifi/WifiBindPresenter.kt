/*
 * Sends the three binding requests through RetrofitManager and relays each outcome to the attached
 * view. Each call passes an anonymous BaseObserver. Its success and failure forward data or msg to
 * mView with a safe call, so nothing is delivered while mView is null. Its disposable hook hands
 * the subscription to addDisposable.
 */
package com.torravik.shulian.ui.wifi

import com.torravik.shulian.base.BaseObserver
import com.torravik.shulian.base.BasePresenter
import com.torravik.shulian.model.BindInfo
import com.torravik.shulian.net.RetrofitManager
import io.reactivex.disposables.Disposable

class WifiBindPresenter : BasePresenter<WifiBindContact.View>(), WifiBindContact.Presenter {

    override fun bindingInfo(id: Int) {
        RetrofitManager.bindingInfo(object : BaseObserver<BindInfo>() {
            // data is the BindInfo whose info.list the popup copies into its rows.
            override fun success(code: Int, msg: String, data: BindInfo) {
                mView?.getBindingInfoSuccess(data)
            }

            override fun failure(code: Int, msg: String) {
                mView?.getBindingInfoFail(msg)
            }

            override fun disposable(d: Disposable) {
                addDisposable(d)
            }
        }, id)
    }

    override fun wifiBinding(id: Int, code: String) {
        RetrofitManager.wifiBinding(object : BaseObserver<Any>() {
            // Inside this object, code is the response status and shadows the bind code parameter.
            // The bind code itself is passed to RetrofitManager after the object.
            override fun success(code: Int, msg: String, data: Any) {
                mView?.wifiBindingSuccess(msg)
            }

            override fun failure(code: Int, msg: String) {
                mView?.wifiBindingFail(msg)
            }

            override fun disposable(d: Disposable) {
                addDisposable(d)
            }
        }, id, code)
    }

    /**
     * id here is a binding row id, not a WiFi entry id.
     */
    override fun wifiRelieve(id: Int) {
        RetrofitManager.wifiRelieve(object : BaseObserver<Any>() {
            override fun success(code: Int, msg: String, data: Any) {
                mView?.wifiRelieveSuccess(msg)
            }

            override fun failure(code: Int, msg: String) {
                mView?.wifiRelieveFail(msg)
            }

            override fun disposable(d: Disposable) {
                addDisposable(d)
            }
        }, id)
    }
}

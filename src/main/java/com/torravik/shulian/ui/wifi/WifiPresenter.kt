/*
 * Connects the wifi screen's view to the network layer. Each presenter method starts one request
 * through RetrofitManager and passes an anonymous BaseObserver. That observer's success and
 * failure callbacks forward the server message, or the list data, to the matching view method. The
 * Disposable for each request goes to addDisposable, so the base presenter holds it alongside the
 * others.
 */
package com.torravik.shulian.ui.wifi

import com.torravik.shulian.base.BaseObserver
import com.torravik.shulian.base.BasePresenter
import com.torravik.shulian.model.WifiList
import com.torravik.shulian.net.RetrofitManager
import io.reactivex.disposables.Disposable

class WifiPresenter : BasePresenter<WifiContact.View>(), WifiContact.Presenter {
    override fun getWifiList() {
        // The trailing 1 and 100 are fixed, so every call sends the same list request and no
        // paging state is kept here.
        RetrofitManager.wifiList(object : BaseObserver<WifiList>() {
            override fun success(code: Int, msg: String, data: WifiList) {
                // The safe call on mView means a result that arrives while no view is attached is
                // dropped without error.
                mView?.getWifiListSuccess(data)
            }
            override fun failure(code: Int, msg: String) {
                mView?.getWifiListFail(msg)
            }
            override fun disposable(d: Disposable) {
                addDisposable(d)
            }
        },1,100)
    }

    override fun createWifi(
        name: String,
        alias_name: String,
        password: String,
        lng: String,
        lat: String,
        category: Int,
        signboard: String,
        numberboard: String,
        sceneboard: String
    ) {
        RetrofitManager.createWifi(object : BaseObserver<Any>() {
            override fun success(code: Int, msg: String, data: Any) {
                // Only msg reaches the view; the response data is ignored for creation and
                // deletion alike.
                mView?.createWifiSuccess(msg)
            }
            override fun failure(code: Int, msg: String) {
                mView?.createWifiFail(msg)
            }
            override fun disposable(d: Disposable) {
                addDisposable(d)
            }
        }, name, alias_name, password, lng, lat, category, signboard, numberboard, sceneboard)
    }

    override fun delWifi(id: Int) {
        RetrofitManager.delWifi(object : BaseObserver<Any>() {
            override fun success(code: Int, msg: String, data: Any) {
                mView?.delWifiSuccess(msg)
            }
            override fun failure(code: Int, msg: String) {
                mView?.delWifiFail(msg)
            }
            override fun disposable(d: Disposable) {
                // Every request registers its Disposable the same way, including this one.
                addDisposable(d)
            }
        }, id)
    }
}

/*
 * Fetches WiFi info for a guid and coordinate strings through RetrofitManager and forwards the
 * payload or the failure message to the attached view, dropping the state codes.
 */
package com.torravik.shulian.ui.wifi

import com.torravik.shulian.base.BaseObserver
import com.torravik.shulian.base.BasePresenter
import com.torravik.shulian.model.WifiInfo
import com.torravik.shulian.net.RetrofitManager
import io.reactivex.disposables.Disposable

class ConnectWifiPresenter : BasePresenter<ConnectWifiContact.View>() , ConnectWifiContact.Presenter{
    override fun getWifiInfo(guid: String, lng: String, lat: String) {
        RetrofitManager.getWifiInfo(object : BaseObserver<WifiInfo>(){
            override fun success(state: Int, message: String, data: WifiInfo) {
                mView?.getWifiInfoSuccess(data)
            }

            override fun failure(state: Int, message: String) {
                mView?.getWifiInfoFail(message)
            }

            // The subscription goes to the base presenter's addDisposable; results reach the view
            // only while mView is non-null.
            override fun disposable(d: Disposable) {
                addDisposable(d)
            }

        }, guid, lng, lat)
    }

}

/*
 * Pairs a view that receives fetched WiFi info or an error message with a presenter that fetches
 * it by guid and coordinates.
 */
package com.torravik.shulian.ui.wifi

import com.torravik.shulian.base.IBasePresenter
import com.torravik.shulian.base.IBaseView
import com.torravik.shulian.model.WifiInfo

interface ConnectWifiContact {
    interface View : IBaseView {
        fun getWifiInfoSuccess(data: WifiInfo)

        fun getWifiInfoFail(msg: String)
    }

    interface Presenter : IBasePresenter<View> {
        fun getWifiInfo(guid :String, lng: String, lat: String)
    }
}

/*
 * Contract between MyWifiActivity and WifiPresenter for listing, creating and deleting WiFi
 * entries. Each request reports back through a Success or Fail method on View.
 */
package com.torravik.shulian.ui.wifi

import com.torravik.shulian.base.IBasePresenter
import com.torravik.shulian.base.IBaseView
import com.torravik.shulian.model.WifiList

interface WifiContact {

    interface View : IBaseView {
        fun getWifiListSuccess(data: WifiList)

        fun getWifiListFail(msg: String)

        fun createWifiSuccess(msg: String)

        fun createWifiFail(msg: String)

        fun delWifiSuccess(msg: String)

        fun delWifiFail(msg: String)
    }

    interface Presenter : IBasePresenter<View> {
        fun getWifiList()

        /**
         * The three boards are upload keys, or empty for a personal WiFi. MyWifiActivity leaves both
         * createWifi callbacks empty.
         */
        fun createWifi(
            name: String,
            alias_name: String,
            password: String,
            lng: String,
            lat: String,
            category: Int,
            signboard: String,
            numberboard: String,
            sceneboard: String,
        )

        /**
         * id is a WifiList.Bean.id. MyWifiActivity reloads the list after delWifiSuccess.
         */
        fun delWifi(id: Int)

    }

}

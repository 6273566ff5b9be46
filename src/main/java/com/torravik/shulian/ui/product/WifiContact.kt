package com.torravik.shulian.ui.product

import com.torravik.shulian.base.IBasePresenter
import com.torravik.shulian.base.IBaseView
import com.torravik.shulian.model.WifiList

/**
 * View receives the fetched list or why it failed, and Presenter starts the fetch.
 */
interface WifiContact {
    interface View : IBaseView {
        fun getWifiListSuccess(data: WifiList)
        fun getWifiListFail(msg: String)
    }

    interface Presenter : IBasePresenter<View> {
        fun getWifiList()
    }
}

package com.torravik.shulian.ui.product

import com.torravik.shulian.base.IBasePresenter
import com.torravik.shulian.base.IBaseView
import com.torravik.shulian.model.WifiList

/**
 * View receives the fetched list, and Presenter starts the fetch.
 */
interface WifiContact {
    interface View : IBaseView {
        fun getWifiListSuccess(data: WifiList)
    }

    interface Presenter : IBasePresenter<View> {
        fun getWifiList()
    }
}

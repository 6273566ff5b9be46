/*
 * Declares the view and presenter contract for loading the WiFi usage guide: the presenter fetches
 * the guide and reports back to the view through one success callback and one failure callback.
 */
package com.torravik.shulian.ui.wifi

import com.torravik.shulian.base.IBasePresenter
import com.torravik.shulian.base.IBaseView
import com.torravik.shulian.model.WifiGuide

/**
 * WiFi使用指南
 */
interface WifiIntroduceContact {

    interface Presenter : IBasePresenter<View> {
        fun getIntroduce()
    }

    interface View : IBaseView {
        fun getIntroduceSuccess(data: WifiGuide)
        fun getIntroduceFail(msg: String)
    }

}

/*
 * Declares the splash contract: the view adds nothing to IBaseView, and the presenter exposes two
 * lookups that return nothing to the view.
 */
package com.torravik.shulian.ui.splash

import com.torravik.shulian.base.IBasePresenter
import com.torravik.shulian.base.IBaseView

interface SplashContact {

    interface View : IBaseView

    interface Presenter : IBasePresenter<View> {

        /**
         * 获取城市和IP
         */
        fun getCityAndIp()

        /**
         * 获取基础资讯
         */
        fun getBaseInfo()
    }

}

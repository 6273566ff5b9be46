/*
 * Pairs the home screen with its presenter: the presenter offers four fetches and reports version
 * and announcement results through the two View callbacks.
 */
package com.torravik.shulian.ui.main

import com.torravik.shulian.base.IBasePresenter
import com.torravik.shulian.base.IBaseView
import com.torravik.shulian.model.Announce
import com.torravik.shulian.model.Version

interface MainContact {
    interface View: IBaseView {
        fun getVersionSuccess(data: Version)
        fun getAnnounceSuccess(data:Announce)
    }
    interface Presenter: IBasePresenter<MainContact.View>{
        fun getBaseInfo()
        fun getCustomerService()
        fun getVersion()
        fun getAnnounce()
    }
}

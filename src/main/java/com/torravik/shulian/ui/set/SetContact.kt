/*
 * Contract for the settings screen: the presenter starts the logout and version requests, and the
 * view gets one success and one failure callback for each.
 */
package com.torravik.shulian.ui.set

import com.torravik.shulian.base.IBasePresenter
import com.torravik.shulian.base.IBaseView
import com.torravik.shulian.model.Version

interface SetContact {
    interface View : IBaseView {
        fun loginOutSuccess(msg: String)
        fun loginOutFail(msg: String)

        fun getVersionSuccess(data: Version)
        fun getVersionFail(msg: String)
    }

    interface Presenter : IBasePresenter<View> {
        fun loginOut()

        fun getVersion()
    }
}

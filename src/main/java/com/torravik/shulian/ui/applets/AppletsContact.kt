/*
 * Declares the template screen's presenter requests and view callbacks, giving each request one
 * success and one failure callback.
 */
package com.torravik.shulian.ui.applets

import com.torravik.shulian.base.IBasePresenter
import com.torravik.shulian.base.IBaseView
import com.torravik.shulian.model.Personalization

interface AppletsContact {

    interface View : IBaseView {

        /**
         * 获取小程序类型
         */
        fun getPersonalizationSuccess(data: Personalization)

        fun getPersonalizationFail(msg: String)

        /**
         * 修改小程序类型
         */
        fun editPersonalizationSuccess(data: Personalization)

        /**
         * Failures carry only a message, which the view shows as an error toast.
         */
        fun editPersonalizationFail(msg: String)
    }

    /**
     * editPersonalization receives 1, 2 or 3 for the chosen template, or 0 when AppletsActivity
     * has no box checked. getPersonalization takes no arguments.
     */
    interface Presenter : IBasePresenter<View> {

        /**
         * 获取小程序类型
         */
        fun getPersonalization()

        /**
         * 修改小程序类型
         */
        fun editPersonalization(personalized: Int)
    }

}

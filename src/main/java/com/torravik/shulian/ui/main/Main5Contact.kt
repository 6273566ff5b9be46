/*
 * getUserInfo and readMsg have no View callback at all, and only editInfo and withdrawal have
 * failure callbacks. editInfoSuccess receives the server's message string rather than response
 * data.
 */
package com.torravik.shulian.ui.main

import com.torravik.shulian.base.IBasePresenter
import com.torravik.shulian.base.IBaseView
import com.torravik.shulian.model.Banner
import com.torravik.shulian.model.UnReadMsg

interface Main5Contact {
    interface View: IBaseView {
        fun getBannerList(data: Banner)
        fun editInfoFail(msg: String)
        fun editInfoSuccess(msg: String)
        fun unreadMsgNumSuccess(data: UnReadMsg)
        fun withdrawalSuccess(data: Any)
        fun withdrawalFail(msg: String)
    }

    interface Presenter: IBasePresenter<View> {
        fun getBannerList(module: Int)
        fun getUserInfo()
        fun editInfo(type: Int, value: String)
        fun unreadMsgNum()
        fun readMsg()
        fun withdrawal(money: String)
    }
}

/*
 * Pairs the message presenter, which fetches one page by number, with the view that receives
 * either the page data or an error message.
 */
package com.torravik.shulian.ui.message

import com.torravik.shulian.base.IBasePresenter
import com.torravik.shulian.base.IBaseView
import com.torravik.shulian.model.Message

interface MessageContact {

    interface Presenter : IBasePresenter<View> {
        fun getMessage(page: Int)
    }

    interface View : IBaseView {
        fun getMessageFail(msg: String)
        fun getMessageSuccess(data: Message)
    }

}

/*
 * Declares the submit call, which takes four strings, and the view callbacks for success and
 * failure, each given the server's message.
 */
package com.torravik.shulian.ui.userInfo

import com.torravik.shulian.base.IBasePresenter
import com.torravik.shulian.base.IBaseView

interface BindAlipayContact {

    interface Presenter : IBasePresenter<View> {
        fun alipayInfoEdit(full_name: String, account: String, pros: String, cons: String)
    }

    interface View : IBaseView {
        fun alipayInfoEditSuccess(msg: String)
        fun alipayInfoEditFail(msg: String)
    }

}

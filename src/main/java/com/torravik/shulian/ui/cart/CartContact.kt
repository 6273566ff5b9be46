/*
 * Pairs the cart screen and its presenter. Each presenter request reports back through exactly one
 * success or failure method on the View.
 */
package com.torravik.shulian.ui.cart

import com.torravik.shulian.base.IBasePresenter
import com.torravik.shulian.base.IBaseView
import com.torravik.shulian.model.Cart

interface CartContact {

    interface View : IBaseView {
        fun getCartListSuccess(data: Cart)
        fun getCartListFail(msg: String)

        /**
         * Passes back the same position and type that were given to cartIncOrDec, so the view can
         * apply the change to the right row.
         */
        fun cartIncOrDecSuccess(position: Int, type: Int)
        fun cartIncOrDecFail(msg: String)

        fun cartRmSuccess(msg: String)
        fun cartRmFail(msg: String)
    }

    interface Presenter : IBasePresenter<View> {
        fun getCartList()

        fun cartIncOrDec(position: Int, id: Int, type: Int)

        fun cartRm(ids: String)
    }
}

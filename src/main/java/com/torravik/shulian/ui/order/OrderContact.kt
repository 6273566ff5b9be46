/*
 * Defines the contract between the order list screen and its presenter. The presenter accepts
 * list, cancel, confirm-receipt and delete requests. For each request the view gets a success or a
 * fail callback: a list success carries Orders, and every other callback carries a message string.
 */
package com.torravik.shulian.ui.order

import com.torravik.shulian.base.IBasePresenter
import com.torravik.shulian.base.IBaseView
import com.torravik.shulian.model.Orders

interface OrderContact {
    interface View : IBaseView {
        fun getOrdersListSuccess(data: Orders)
        fun getOrdersListFail(msg: String)
        fun cancelOrderSuccess(msg: String)
        fun cancelOrderFail(msg: String)
        fun confirmReceiptSuccess(msg: String)
        fun confirmReceiptFail(msg: String)
        fun delOrderSuccess(msg: String)
        fun delOrderFail(msg: String)
    }

    interface Presenter : IBasePresenter<View> {
        /**
         * OrderActivity passes its status code here, one of 0, 1, 2, 4 or 5, together with a page
         * number that starts at 1.
         */
        fun getOrdersList(is_pay: Int, page: Int)
        fun cancelOrder(id:Int)
        fun confirmReceipt(id:Int)
        fun delOrder(id:Int)
    }
}

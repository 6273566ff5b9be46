/*
 * Defines the contract between the order detail screen and its presenter. Each Presenter request
 * answers through one success method and one fail method on View. The fail methods only receive a
 * message string.
 */
package com.torravik.shulian.ui.orderDetail

import com.torravik.shulian.base.IBasePresenter
import com.torravik.shulian.base.IBaseView
import com.torravik.shulian.model.OrderDetail
import com.torravik.shulian.model.OrderStatus
import com.torravik.shulian.model.PayMessage

interface OrderDetailContact {

    interface View : IBaseView {

        fun getOrderDetailSuccess(data: OrderDetail)
        fun getOrderDetailFail(msg: String)

        /**
         * The activity ignores msg and reloads the order instead.
         */
        fun cancelOrderSuccess(msg: String)
        fun cancelOrderFail(msg: String)

        fun editOrderSuccess(data: PayMessage)
        fun editOrderFail(msg: String)

        fun checkedOrderSuccess(data: OrderStatus)
        fun checkedOrderFail(msg: String)
    }

    interface Presenter : IBasePresenter<View> {

        fun getOrderDetail(id: Int, order_no: String)

        fun cancelOrder(id: Int)

        /**
         * The activity passes wid, lid and the order's remark here, with pay_type 1 or 2 taken
         * from the radio buttons.
         */
        fun editOrder(id: Int, wifi_id: Int, addr_id: Int, pay_type: Int, remark: String)

        fun checkedOrder(order_number: String)
    }

}

/*
 * Declares the contract between the order-fill screen and its presenter: each presenter call
 * starts one request, and the outcome comes back through a matching pair of view methods, one
 * taking the parsed model on success and the other a message on failure. The four order-creating
 * calls all share the createOrder pair, so the view handles a PayMessage the same way whatever
 * kind of order produced it.
 */
package com.torravik.shulian.ui.orderFill

import com.torravik.shulian.base.IBasePresenter
import com.torravik.shulian.base.IBaseView
import com.torravik.shulian.model.AddressList
import com.torravik.shulian.model.OrderStatus
import com.torravik.shulian.model.PayMessage
import com.torravik.shulian.model.PayPrice

interface OrderFillContact {
    interface View : IBaseView {
        fun getAddressListSuccess(data: AddressList)
        fun getAddressListFail(msg: String)

        fun getPayPriceSuccess(data: PayPrice)
        fun getPayPriceFail(msg: String)

        fun createOrderSuccess(data: PayMessage)
        fun createOrderFail(msg: String)

        fun checkedOrderSuccess(data: OrderStatus)
        fun checkedOrderFail(msg: String)
    }

    interface Presenter : IBasePresenter<View> {
        fun getAddressList()
        /**
         * Both getPayPrice overloads share the getPayPrice success and failure callbacks, so the
         * view cannot tell which one answered.
         */
        fun getPayPrice(sub_type: Int, ids: String, num: Int)
        fun getPayPrice(id: String)
        fun buyNowOrder(
            wifi_id: Int,
            addr_id: Int,
            sub_type: Int,
            pay_type: Int,
            pay_price: String,
            aid: String,
            num: Int,
            remark: String
        )

        fun cartOrder(
            addr_id: Int,
            sub_type: Int,
            pay_type: Int,
            pay_price: String,
            cart_ids: String,
            remark: String
        )

        fun welfareOrder(
            sub_type: Int,
            pay_type: Int,
            pay_price: String,
            welfare_id: String,
            num: Int,
            remark: String
        )

        fun createOrder(
            addr_id: Int,
            sub_type: Int,
            pay_type: Int,
            pay_price: String,
            order_id: String,
            remark: String
        )

        fun checkedOrder(order_number: String)
    }
}

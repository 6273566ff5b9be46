/*
 * Sends each order request through RetrofitManager, using an anonymous BaseObserver. The observer
 * passes a successful result to the matching View success method and a failure message to the
 * matching fail method. Each call hands its Disposable to addDisposable, so BasePresenter keeps
 * all open requests in one place. Results reach the view through mView?., so a response that
 * arrives when no view is attached calls nothing. The presenter keeps no order state; the view
 * passes the ids and order numbers on every call.
 */
package com.torravik.shulian.ui.orderDetail

import com.torravik.shulian.base.BaseObserver
import com.torravik.shulian.base.BasePresenter
import com.torravik.shulian.model.OrderDetail
import com.torravik.shulian.model.OrderStatus
import com.torravik.shulian.model.PayMessage
import com.torravik.shulian.net.RetrofitManager

import io.reactivex.disposables.Disposable

class OrderDetailPresenter : BasePresenter<OrderDetailContact.View>(), OrderDetailContact.Presenter {

    override fun getOrderDetail(id: Int, order_no: String) {
        RetrofitManager.getOrderDetail(object : BaseObserver<OrderDetail>() {
            override fun success(code: Int, msg: String, data: OrderDetail) {
                mView?.getOrderDetailSuccess(data)
            }

            override fun failure(code: Int, msg: String) {
                mView?.getOrderDetailFail(msg)
            }

            // Registers the request so BasePresenter can track it along with the others.
            override fun disposable(d: Disposable) {
                addDisposable(d)
            }
        }, id, order_no)
    }

    override fun cancelOrder(id: Int) {
        RetrofitManager.cancelOrder(object : BaseObserver<Any>() {
            // The success code and any data are dropped; only msg is passed on.
            override fun success(code: Int, msg: String, data: Any) {
                mView?.cancelOrderSuccess(msg)
            }

            override fun failure(code: Int, msg: String) {
                mView?.cancelOrderFail(msg)
            }

            override fun disposable(d: Disposable) {
                addDisposable(d)
            }
        }, id)
    }

    override fun editOrder(id: Int, wifi_id: Int, addr_id: Int, pay_type: Int, remark: String) {
        RetrofitManager.editOrder(object : BaseObserver<PayMessage>() {
            override fun success(code: Int, msg: String, data: PayMessage) {
                mView?.editOrderSuccess(data)
            }

            override fun failure(code: Int, msg: String) {
                mView?.editOrderFail(msg)
            }

            override fun disposable(d: Disposable) {
                addDisposable(d)
            }
        }, id, wifi_id, addr_id, pay_type, remark)
    }

    /**
     * The activity calls this one second after a payment report or an Event of type 1, using its
     * current orderNo.
     */
    override fun checkedOrder(order_number: String) {
        RetrofitManager.checkedOrder(object : BaseObserver<OrderStatus>() {
            override fun success(code: Int, msg: String, data: OrderStatus) {
                mView?.checkedOrderSuccess(data)
            }

            override fun failure(code: Int, msg: String) {
                mView?.checkedOrderFail(msg)
            }

            override fun disposable(d: Disposable) {
                addDisposable(d)
            }
        }, order_number)
    }
}

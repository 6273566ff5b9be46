/*
 * Sends order requests through RetrofitManager and hands each result back to the attached view.
 * Each method builds a BaseObserver whose disposable is passed to addDisposable; success forwards
 * the data or server message to the matching view success callback and failure forwards the
 * message to the fail callback. Calls on mView use ?., so a result that arrives with no view
 * attached is dropped.
 */
package com.torravik.shulian.ui.order

import com.torravik.shulian.base.BaseObserver
import com.torravik.shulian.base.BasePresenter
import com.torravik.shulian.model.Orders
import com.torravik.shulian.net.RetrofitManager
import io.reactivex.disposables.Disposable

/**
 * <pre>
 * desc   :订单列表Presenter
</pre> */
class OrderPresenter :BasePresenter<OrderContact.View>(),OrderContact.Presenter{

    /**
     * Fetches one page of orders filtered by is_pay, passing count along with the page number.
     */
    override fun getOrdersList(is_pay: Int, page: Int) {
        RetrofitManager.getOrdersList(object : BaseObserver<Orders>(){
            // Hands the subscription to addDisposable so it is tracked with the presenter's other
            // requests.
            override fun disposable(d: Disposable) {
                addDisposable(d)
            }

            override fun success(code: Int, msg: String, data: Orders) {
                mView?.getOrdersListSuccess(data)
            }

            override fun failure(code: Int, msg: String) {
                mView?.getOrdersListFail(msg)
            }

        },is_pay,page,count)
    }

    override fun confirmReceipt(id: Int) {
        RetrofitManager.confirmReceipt(object :BaseObserver<Any>(){
            override fun disposable(d: Disposable) {
               addDisposable(d)
            }

            // The response body is ignored; only the server message reaches the view.
            override fun success(code: Int, msg: String, data: Any) {
                mView?.confirmReceiptSuccess(msg)
            }

            override fun failure(code: Int, msg: String) {
                mView?.confirmReceiptFail(msg)
            }

        },id)
    }

    override fun cancelOrder(id: Int) {
        RetrofitManager.cancelOrder(object :BaseObserver<Any>(){
            override fun disposable(d: Disposable) {
               addDisposable(d)
            }

            override fun success(code: Int, msg: String, data: Any) {
                mView?.cancelOrderSuccess(msg)
            }

            override fun failure(code: Int, msg: String) {
                mView?.cancelOrderFail(msg)
            }

        },id)
    }

    /**
     * Like cancel and receipt, deleting sends just the order id and reports the server message
     * whether it succeeds or fails.
     */
    override fun delOrder(id: Int) {
        RetrofitManager.delOrder(object :BaseObserver<Any>(){
            override fun disposable(d: Disposable) {
                addDisposable(d)
            }

            override fun success(code: Int, msg: String, data: Any) {
                mView?.delOrderSuccess(msg)
            }

            override fun failure(code: Int, msg: String) {
                mView?.delOrderFail(msg)
            }

        },id)
    }

}

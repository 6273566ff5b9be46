/*
 * Turns each order-fill request into a RetrofitManager call with an anonymous BaseObserver that
 * forwards the outcome to the attached view. Every observer has the same shape. On success it
 * hands the typed data to the view's success method, and on failure it hands over only the message
 * string. Each observer also passes its subscription's Disposable to addDisposable from
 * BasePresenter. Results go through a safe call on mView, so a response that arrives while mView
 * is null is dropped without effect. The class holds no fields of its own, so each method stands
 * alone and needs no calling order.
 */
package com.torravik.shulian.ui.orderFill

import com.torravik.shulian.base.BaseObserver
import com.torravik.shulian.base.BasePresenter
import com.torravik.shulian.model.AddressList
import com.torravik.shulian.model.OrderStatus
import com.torravik.shulian.model.PayMessage
import com.torravik.shulian.model.PayPrice
import com.torravik.shulian.net.RetrofitManager

import io.reactivex.disposables.Disposable

class OrderFillPresenter : BasePresenter<OrderFillContact.View>(), OrderFillContact.Presenter {
    override fun getAddressList() {
        // Passes the fixed values 1 and 100 after the observer, so callers of getAddressList
        // cannot choose them.
        RetrofitManager.addressList(object : BaseObserver<AddressList>() {
            override fun success(code: Int, msg: String, data: AddressList) {
                mView?.getAddressListSuccess(data)
            }

            override fun failure(code: Int, msg: String) {
                mView?.getAddressListFail(msg)
            }

            // Every observer routes its Disposable here, so the presenter holds the subscription
            // rather than losing it.
            override fun disposable(d: Disposable) {
                addDisposable(d)
            }

        }, 1, 100)
    }

    /**
     * Calls the getPayPrice endpoint with a subtype, an id string and a quantity. The other
     * overload calls getPrice with a single id, but both report through the same view callbacks.
     */
    override fun getPayPrice(sub_type: Int, ids: String, num: Int) {
        RetrofitManager.getPayPrice(object : BaseObserver<PayPrice>() {
            override fun success(code: Int, msg: String, data: PayPrice) {
                mView?.getPayPriceSuccess(data)
            }

            override fun failure(code: Int, msg: String) {
                mView?.getPayPriceFail(msg)
            }

            override fun disposable(d: Disposable) {
                addDisposable(d)
            }

        }, sub_type, ids, num)
    }

    override fun getPayPrice(id: String) {
        RetrofitManager.getPrice(object : BaseObserver<PayPrice>() {
            override fun success(code: Int, msg: String, data: PayPrice) {
                mView?.getPayPriceSuccess(data)
            }

            override fun failure(code: Int, msg: String) {
                mView?.getPayPriceFail(msg)
            }

            override fun disposable(d: Disposable) {
                addDisposable(d)
            }

        }, id)
    }

    override fun buyNowOrder(
        wifi_id: Int,
        addr_id: Int,
        sub_type: Int,
        pay_type: Int,
        pay_price: String,
        aid: String,
        num: Int,
        remark: String
    ) {
        // Arguments after the observer are passed by position in the interface's order, so their
        // sequence must match RetrofitManager.buyNowOrder. Swapping two Ints such as addr_id and
        // sub_type would still compile but send the wrong values.
        RetrofitManager.buyNowOrder(
            object : BaseObserver<PayMessage>() {
                override fun success(code: Int, msg: String, data: PayMessage) {
                    // Buy-now, cart, welfare and createOrder all end in createOrderSuccess, making
                    // the PayMessage the single result the view acts on after any order is placed.
                    mView?.createOrderSuccess(data)
                }

                override fun failure(code: Int, msg: String) {
                    mView?.createOrderFail(msg)
                }

                override fun disposable(d: Disposable) {
                    addDisposable(d)
                }

            },
            wifi_id,
            addr_id,
            sub_type,
            pay_type,
            pay_price,
            aid,
            num,
            remark
        )
    }

    /**
     * Follows the same flow as buyNowOrder, but the items are identified by cart_ids and the call
     * sends no wifi_id or num.
     */
    override fun cartOrder(
        addr_id: Int,
        sub_type: Int,
        pay_type: Int,
        pay_price: String,
        cart_ids: String,
        remark: String
    ) {
        RetrofitManager.cartOrder(
            object : BaseObserver<PayMessage>() {
                override fun success(code: Int, msg: String, data: PayMessage) {
                    mView?.createOrderSuccess(data)
                }

                override fun failure(code: Int, msg: String) {
                    mView?.createOrderFail(msg)
                }

                override fun disposable(d: Disposable) {
                    addDisposable(d)
                }
            },
            addr_id,
            sub_type,
            pay_type,
            pay_price,
            cart_ids,
            remark
        )
    }

    /**
     * Welfare orders send no address id; the welfare item and its quantity identify what is
     * bought.
     */
    override fun welfareOrder(
        sub_type: Int,
        pay_type: Int,
        pay_price: String,
        welfare_id: String,
        num: Int,
        remark: String
    ) {
        RetrofitManager.welfareOrder(
            object : BaseObserver<PayMessage>() {
                override fun success(code: Int, msg: String, data: PayMessage) {
                    mView?.createOrderSuccess(data)
                }

                override fun failure(code: Int, msg: String) {
                    mView?.createOrderFail(msg)
                }

                override fun disposable(d: Disposable) {
                    addDisposable(d)
                }
            },
            sub_type,
            pay_type,
            pay_price,
            welfare_id,
            num,
            remark
        )
    }

    /**
     * Takes an existing order_id rather than items, with the same observer wiring as the other
     * order calls.
     */
    override fun createOrder(
        addr_id: Int,
        sub_type: Int,
        pay_type: Int,
        pay_price: String,
        order_id: String,
        remark: String
    ) {
        RetrofitManager.createOrder(
            object : BaseObserver<PayMessage>() {
                override fun success(code: Int, msg: String, data: PayMessage) {
                    mView?.createOrderSuccess(data)
                }

                override fun failure(code: Int, msg: String) {
                    mView?.createOrderFail(msg)
                }

                override fun disposable(d: Disposable) {
                    addDisposable(d)
                }
            },
            addr_id,
            sub_type,
            pay_type,
            pay_price,
            order_id,
            remark
        )
    }

    /**
     * Reports the server-side status of order_number as an OrderStatus, or the failure message,
     * through the checkedOrder pair.
     */
    override fun checkedOrder(order_number: String) {
        RetrofitManager.checkedOrder(
            object : BaseObserver<OrderStatus>() {
                override fun success(code: Int, msg: String, data: OrderStatus) {
                    mView?.checkedOrderSuccess(data)
                }

                override fun failure(code: Int, msg: String) {
                    mView?.checkedOrderFail(msg)
                }

                override fun disposable(d: Disposable) {
                    addDisposable(d)
                }
            },
            order_number
        )
    }

}

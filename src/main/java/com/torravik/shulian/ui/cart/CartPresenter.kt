/*
 * Sends the cart list, quantity change and delete requests through RetrofitManager. Each observer
 * forwards the result to the attached view and hands its subscription to addDisposable. The view
 * is reached through a safe call, so after detachView a late result is dropped.
 */
package com.torravik.shulian.ui.cart

import com.torravik.shulian.base.BaseObserver
import com.torravik.shulian.base.BasePresenter
import com.torravik.shulian.model.Cart
import com.torravik.shulian.net.RetrofitManager

import io.reactivex.disposables.Disposable

class CartPresenter : BasePresenter<CartContact.View>(), CartContact.Presenter {
    override fun getCartList() {
        RetrofitManager.cartList(object : BaseObserver<Cart>() {
            override fun success(code: Int, msg: String, data: Cart) {
                mView?.getCartListSuccess(data)
            }

            override fun failure(code: Int, msg: String) {
                mView?.getCartListFail(msg)
            }

            override fun disposable(d: Disposable) {
                addDisposable(d)
            }
        })
    }

    /**
     * @param type type 1=>>添加 2=>>减少
     */
    override fun cartIncOrDec(position: Int, id: Int, type: Int) {
        RetrofitManager.cartIncOrDec(object : BaseObserver<Any>() {
            override fun success(code: Int, msg: String, data: Any) {
                // The view changes the quantity only at this point, so the screen changes only
                // after the server accepts.
                mView?.cartIncOrDecSuccess(position, type)
            }

            override fun failure(code: Int, msg: String) {
                mView?.cartIncOrDecFail(msg)
            }

            override fun disposable(d: Disposable) {
                addDisposable(d)
            }
        }, id, type)
    }

    /**
     * ids is a comma-separated list of cart ids, such as "5,9", built by the activity.
     */
    override fun cartRm(ids: String) {
        RetrofitManager.cartRm(object : BaseObserver<Any>() {
            override fun success(code: Int, msg: String, data: Any) {
                mView?.cartRmSuccess(msg)
            }

            override fun failure(code: Int, msg: String) {
                mView?.cartRmFail(msg)
            }

            override fun disposable(d: Disposable) {
                addDisposable(d)
            }
        }, ids)
    }

}

/*
 * Turns product-screen requests into RetrofitManager calls and sends each reply back to the
 * attached view. Every method builds an anonymous BaseObserver whose success and failure callbacks
 * forward to the matching View method. Each call goes through mView?., so a reply that arrives
 * while mView is null is dropped. Each observer also passes its subscription to addDisposable,
 * registering it with the presenter's base class. The presenter keeps no state of its own beyond
 * what BasePresenter provides.
 */
package com.torravik.shulian.ui.product

import com.torravik.shulian.base.BaseObserver
import com.torravik.shulian.base.BasePresenter
import com.torravik.shulian.model.GoodsDetail
import com.torravik.shulian.model.Number
import com.torravik.shulian.model.WelfareDetail
import com.torravik.shulian.net.RetrofitManager

import io.reactivex.disposables.Disposable

class ProductPresenter : BasePresenter<ProductContact.View>(), ProductContact.Presenter {

    override fun getGoodsDetail(id: Int) {
        RetrofitManager.getGoodsDetail(object : BaseObserver<GoodsDetail>() {
            override fun success(code: Int, msg: String, data: GoodsDetail) {
                mView?.getGoodsDetailSuccess(data)
            }

            override fun failure(code: Int, msg: String) {
                mView?.getGoodsDetailFail(msg)
            }

            override fun disposable(d: Disposable) {
                addDisposable(d)
            }
        }, id)
    }

    override fun getWelfareDetail(id: Int) {
        RetrofitManager.getWelfareDetail(object : BaseObserver<WelfareDetail>() {
            override fun success(code: Int, msg: String, data: WelfareDetail) {
                mView?.getWelfareDetailSuccess(data)
            }

            override fun failure(code: Int, msg: String) {
                mView?.getWelfareDetailFail(msg)
            }

            override fun disposable(d: Disposable) {
                addDisposable(d)
            }
        }, id)
    }

    override fun cartAdd(gid: Int, aid: Int, wid: Int, num: Int) {
        RetrofitManager.cartAdd(object : BaseObserver<Any>() {
            // The returned data is ignored, and only the server message is passed on to the view.
            override fun success(code: Int, msg: String, data: Any) {
                mView?.cartAddSuccess(msg)
            }

            override fun failure(code: Int, msg: String) {
                mView?.cartAddFail(msg)
            }

            override fun disposable(d: Disposable) {
                addDisposable(d)
            }
        }, gid, aid, wid, num)
    }

    override fun getNumber() {
        RetrofitManager.getNumber(object : BaseObserver<Number>() {
            override fun success(code: Int, msg: String, data: Number) {
                mView?.getNumberSuccess(data)
            }

            // A failed count request never reaches the view, since the View contract has no
            // failure callback for it.
            override fun failure(code: Int, msg: String) {

            }

            override fun disposable(d: Disposable) {
                addDisposable(d)
            }
        })
    }
}

/*
 * Fetches a number, the banners for a module, the goods categories and pages of goods through
 * RetrofitManager, and hands each parsed result to its Main3Contact.View callback. None of the
 * four requests waits on another, so the view must not rely on any order between, for example,
 * categories and the goods list.
 */
package com.torravik.shulian.ui.main

import com.torravik.shulian.base.BaseObserver
import com.torravik.shulian.base.BasePresenter
import com.torravik.shulian.model.Banner
import com.torravik.shulian.model.CateGory
import com.torravik.shulian.model.Goods
import com.torravik.shulian.model.Number
import com.torravik.shulian.net.RetrofitManager

import io.reactivex.disposables.Disposable

/**
 * Each request registers its subscription through addDisposable and delivers through mView?,
 * so results that arrive with no view attached are discarded.
 */
class Main3Presenter: BasePresenter<Main3Contact.View>(), Main3Contact.Presenter {
    /**
     * Number here is the model type imported from com.torravik.shulian.model, which shadows
     * kotlin.Number throughout this file.
     */
    override fun getNumber() {
        RetrofitManager.getNumber(object : BaseObserver<Number>() {
            override fun disposable(d: Disposable) {
                addDisposable(d)
            }

            // Swallowed: on error the view receives neither a number nor an error callback.
            override fun failure(code: Int, msg: String) {

            }

            override fun success(code: Int, msg: String, data: Number) {
                mView?.getNumberSuccess(data)
            }
        })
    }

    override fun getBannerList(module: Int) {
        RetrofitManager.getBannerList(object : BaseObserver<Banner>() {
            override fun disposable(d: Disposable) {
                addDisposable(d)
            }

            // Banner errors are discarded the same way.
            override fun failure(code: Int, msg: String) {

            }

            override fun success(code: Int, msg: String, data: Banner) {
                mView?.getBannerList(data)
            }

        }, module)
    }

    override fun getGoodsCateGory() {
        RetrofitManager.getGoodsCateGory(object : BaseObserver<CateGory>() {
            override fun disposable(d: Disposable) {
                addDisposable(d)
            }

            // A failed category request leaves the view without categories and with no signal that
            // anything went wrong.
            override fun failure(code: Int, msg: String) {

            }

            override fun success(code: Int, msg: String, data: CateGory) {
                mView?.getGoodsCateGory(data)
            }

        })
    }

    /**
     * The goods list is the only call here that reports failures to the view. cid and page are
     * passed as given, together with count.
     */
    override fun getGoodsList(cid: Int, page: Int) {
        RetrofitManager.getGoodsList(object : BaseObserver<Goods>() {
            override fun disposable(d: Disposable) {
                addDisposable(d)
            }

            // Only msg reaches the view and code is dropped, so different errors look the same to
            // it.
            override fun failure(code: Int, msg: String) {
                mView?.getGoodsListFail(msg)
            }

            override fun success(code: Int, msg: String, data: Goods) {
                mView?.getGoodsListSuccess(data)
            }

        }, cid, page, count)
    }
}

/*
 * Loads banners and notices for the first main page through RetrofitManager and hands each result
 * to the view, if one is attached. Every subscription is registered with addDisposable.
 */
package com.torravik.shulian.ui.main

import com.torravik.shulian.base.BaseObserver
import com.torravik.shulian.base.BasePresenter
import com.torravik.shulian.model.Banner
import com.torravik.shulian.model.Notice
import com.torravik.shulian.net.RetrofitManager

import io.reactivex.disposables.Disposable

class Main1Presenter : BasePresenter<Main1Contact.View>(), Main1Contact.Presenter {

    override fun getBannerList(module: Int) {
        RetrofitManager.getBannerList(object : BaseObserver<Banner>() {
            override fun success(code: Int, msg: String, data: Banner) {
                mView?.getBannerList(data)
            }

            // Failures are dropped here, and the view is never told that loading failed.
            override fun failure(code: Int, msg: String) {}

            override fun disposable(d: Disposable) {
                addDisposable(d)
            }
        }, module)
    }

    override fun getNoticeList() {
        RetrofitManager.getNoticeList(object : BaseObserver<Notice>() {
            override fun success(code: Int, msg: String, data: Notice) {
                mView?.getNoticeList(data)
            }

            override fun failure(code: Int, msg: String) {}

            override fun disposable(d: Disposable) {
                addDisposable(d)
            }
        })
    }

}

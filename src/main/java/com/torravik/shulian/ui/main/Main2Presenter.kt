/*
 * Fetches one category's article list, the article categories and one module's banners through
 * RetrofitManager, and passes each parsed model to the matching Main2Contact.View callback. The
 * three requests are independent and none waits on another. Failures of the category and banner
 * requests are swallowed.
 */
package com.torravik.shulian.ui.main

import com.torravik.shulian.base.BaseObserver
import com.torravik.shulian.base.BasePresenter
import com.torravik.shulian.model.Article
import com.torravik.shulian.model.Banner
import com.torravik.shulian.model.CateGory
import com.torravik.shulian.net.RetrofitManager

import io.reactivex.disposables.Disposable

/**
 * Presenter for the article screen. Every request hands its subscription to addDisposable and
 * reports back through mView. When mView is null, the result is dropped.
 */
class Main2Presenter: BasePresenter<Main2Contact.View>(), Main2Contact.Presenter {
    override fun getArticleList(cid: Int) {
        RetrofitManager.getArticleList(object : BaseObserver<Article>() {
            override fun disposable(d: Disposable) {
                addDisposable(d)
            }

            // Only msg is forwarded. The numeric code is dropped, so the view cannot tell one kind
            // of error from another.
            override fun failure(code: Int, msg: String) {
                mView?.getArticleListFail(msg)
            }

            override fun success(code: Int, msg: String, data: Article) {
                mView?.getArticleListSuccess(data)
            }

        }, cid)
    }

    override fun getArticleCateGory() {
        RetrofitManager.getArticleCateGory(object : BaseObserver<CateGory>() {
            override fun disposable(d: Disposable) {
                addDisposable(d)
            }

            // Left empty, so on error the view gets no call at all and must cope with categories
            // never arriving.
            override fun failure(code: Int, msg: String) {

            }

            override fun success(code: Int, msg: String, data: CateGory) {
                mView?.getArticleCateGory(data)
            }

        })
    }

    override fun getBannerList(module: Int) {
        RetrofitManager.getBannerList(object : BaseObserver<Banner>() {
            override fun disposable(d: Disposable) {
                addDisposable(d)
            }

            // Banner failures are ignored in the same way, with no callback to the view.
            override fun failure(code: Int, msg: String) {

            }

            override fun success(code: Int, msg: String, data: Banner) {
                mView?.getBannerList(data)
            }
        }, module)
    }
}

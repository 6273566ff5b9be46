/*
 * Contract for the second main page: banners per module, article categories, and articles for a
 * category id. Only the article list has a failure callback; banners and categories report success
 * alone.
 */
package com.torravik.shulian.ui.main

import com.torravik.shulian.base.IBasePresenter
import com.torravik.shulian.base.IBaseView
import com.torravik.shulian.model.Article
import com.torravik.shulian.model.Banner
import com.torravik.shulian.model.CateGory

interface Main2Contact {
    interface View : IBaseView {
        fun getBannerList(data: Banner)
        fun getArticleCateGory(data: CateGory)
        fun getArticleListSuccess(data: Article)
        fun getArticleListFail(msg: String)
    }

    interface Presenter : IBasePresenter<View> {
        fun getBannerList(module: Int)
        fun getArticleCateGory()
        fun getArticleList(cid: Int)
    }
}

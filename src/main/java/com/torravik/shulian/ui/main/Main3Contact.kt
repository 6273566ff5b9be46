/*
 * Pairs each Presenter request with a View callback that takes the parsed model. Only the goods
 * list has a failure callback, so the other requests have no way to report an error to the view.
 */
package com.torravik.shulian.ui.main

import com.torravik.shulian.base.IBasePresenter
import com.torravik.shulian.base.IBaseView
import com.torravik.shulian.model.Banner
import com.torravik.shulian.model.CateGory
import com.torravik.shulian.model.Goods
import com.torravik.shulian.model.Number

interface Main3Contact {
    interface View: IBaseView {
        fun getGoodsListSuccess(data: Goods)
        fun getGoodsListFail(msg: String)
        fun getGoodsCateGory(data: CateGory)
        fun getBannerList(data: Banner)
        fun getNumberSuccess(data: Number)
    }

    interface Presenter: IBasePresenter<View> {
        fun getGoodsList(cid: Int, page: Int)
        fun getGoodsCateGory()
        fun getBannerList(module: Int)
        fun getNumber()
    }
}

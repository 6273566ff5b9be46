package com.torravik.shulian.ui.product

import com.torravik.shulian.base.IBasePresenter
import com.torravik.shulian.base.IBaseView
import com.torravik.shulian.model.GoodsDetail
import com.torravik.shulian.model.Number
import com.torravik.shulian.model.WelfareDetail

/**
 * Contract between the product screen and its presenter. Each request reports back through a
 * matching Success or Fail method, except the count, which only has a success callback.
 */
interface ProductContact {
    interface View : IBaseView {
        fun getGoodsDetailSuccess(data: GoodsDetail) // 获取 福利商品详情 成功

        fun getGoodsDetailFail(msg: String) // 获取 福利商品详情 失败

        fun getWelfareDetailSuccess(data: WelfareDetail) // 获取 福利详情 成功

        fun getWelfareDetailFail(msg: String) // 获取 福利详情 失败

        fun cartAddSuccess(msg: String) // 添加购物车 成功

        fun cartAddFail(msg: String) // 添加购物车 失败

        fun getNumberSuccess(data: Number) // 统计 成功
    }

    /**
     * Every request here is answered asynchronously through the View methods above.
     */
    interface Presenter : IBasePresenter<View> {
        fun getGoodsDetail(id: Int) // 获取 福利商品详情

        fun getWelfareDetail(id: Int) // 获取 福利详情

        fun cartAdd(gid: Int, aid: Int, wid: Int, num: Int) // 添加购物车

        fun getNumber() // 统计
    }
}

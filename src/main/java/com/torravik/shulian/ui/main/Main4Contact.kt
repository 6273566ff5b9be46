/*
 * Pairs the welfare-list and banner requests with their View callbacks. Only the welfare list has
 * a failure callback, and it is requested by page number alone.
 */
package com.torravik.shulian.ui.main

import com.torravik.shulian.base.IBasePresenter
import com.torravik.shulian.base.IBaseView
import com.torravik.shulian.model.Banner
import com.torravik.shulian.model.Welfare

interface Main4Contact {
    interface View: IBaseView {
        fun getWelfareListSuccess(data: Welfare)
        fun getWelfareListFail(msg: String)
        fun getBannerList(data: Banner)
    }

    interface Presenter: IBasePresenter<View> {
        fun getWelfareList(page: Int)
        fun getBannerList(module: Int)
    }
}

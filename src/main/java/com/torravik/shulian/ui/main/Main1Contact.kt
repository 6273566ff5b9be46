/*
 * Contract for the first main page: the presenter fetches banners for a module and the notices,
 * and the view gets each through a same-named callback.
 */
package com.torravik.shulian.ui.main

import com.torravik.shulian.base.IBasePresenter
import com.torravik.shulian.base.IBaseView
import com.torravik.shulian.model.Banner
import com.torravik.shulian.model.Notice

interface Main1Contact {
    interface View : IBaseView {
        fun getBannerList(data: Banner)
        fun getNoticeList(data: Notice)
    }

    interface Presenter : IBasePresenter<View> {
        fun getBannerList(module: Int)
        fun getNoticeList()
    }
}

package com.torravik.shulian.ui.main

import com.torravik.shulian.base.BaseObserver
import com.torravik.shulian.base.BasePresenter
import com.torravik.shulian.model.Banner
import com.torravik.shulian.model.Welfare
import com.torravik.shulian.net.RetrofitManager

import io.reactivex.disposables.Disposable

/**
 * Every subscription goes to addDisposable. Results are dropped when mView is null.
 */
class Main4Presenter: BasePresenter<Main4Contact.View>(), Main4Contact.Presenter {
    override fun getBannerList(module: Int) {
        RetrofitManager.getBannerList(object : BaseObserver<Banner>() {
            override fun disposable(d: Disposable) {
                addDisposable(d)
            }

            override fun failure(code: Int, msg: String) {

            }

            override fun success(code: Int, msg: String, data: Banner) {
                mView?.getBannerList(data)
            }
        }, module)
    }

    /**
     * page goes to the request unchanged alongside count. Failures reach the view as the
     * server's msg through getWelfareListFail.
     */
    override fun getWelfareList(page: Int) {
        RetrofitManager.getWelfareList(object : BaseObserver<Welfare>() {
            override fun disposable(d: Disposable) {
                addDisposable(d)
            }

            override fun failure(code: Int, msg: String) {
                mView?.getWelfareListFail(msg)
            }

            override fun success(code: Int, msg: String, data: Welfare) {
                mView?.getWelfareListSuccess(data)
            }

        }, page, count)
    }
}

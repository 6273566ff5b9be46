/*
 * Issues four requests through RetrofitManager, each with its own BaseObserver. Version and
 * announcement results go to the attached view through mView?, so nothing is delivered while mView
 * is null; customer-service and base info are stored on App's shared fields for other screens to
 * read. Every subscription's Disposable is handed to addDisposable so the presenter keeps track of
 * it. The failure callbacks are empty, so a failed request leaves the view and the App fields as
 * they were.
 */
package com.torravik.shulian.ui.main

import com.torravik.shulian.App
import com.torravik.shulian.base.BaseObserver
import com.torravik.shulian.base.BasePresenter
import com.torravik.shulian.model.Announce
import com.torravik.shulian.model.BaseInfo
import com.torravik.shulian.model.CustomerService
import com.torravik.shulian.model.Version
import com.torravik.shulian.net.RetrofitManager
import io.reactivex.disposables.Disposable

class MainPresenter : BasePresenter<MainContact.View>(), MainContact.Presenter {

    override fun getVersion() {
        RetrofitManager.getVersion(object : BaseObserver<Version>() {
            override fun success(code: Int, msg: String, data: Version) {
                mView?.getVersionSuccess(data)
            }

            override fun failure(code: Int, msg: String) {
            }

            override fun disposable(d: Disposable) {
                addDisposable(d)
            }

        }, 1)
    }

    override fun getAnnounce() {
        RetrofitManager.announce(object : BaseObserver<Announce>() {
            override fun success(code: Int, msg: String, data: Announce) {
                mView?.getAnnounceSuccess(data)
            }

            override fun failure(code: Int, msg: String) {
            }

            override fun disposable(d: Disposable) {
                addDisposable(d)
            }

        })
    }

    override fun getCustomerService() {
        RetrofitManager.getCustomerService(object : BaseObserver<CustomerService>() {
            override fun success(code: Int, msg: String, data: CustomerService) {
                // Stored globally rather than sent to the view, so any later reader of
                // App.serviceInfo sees the latest successful result, or its earlier value if this
                // request never succeeds.
                App.serviceInfo = data
            }

            override fun failure(code: Int, msg: String) {
            }

            override fun disposable(d: Disposable) {
                addDisposable(d)
            }

        })
    }

    override fun getBaseInfo() {
        RetrofitManager.getBaseInfo(object : BaseObserver<BaseInfo>() {
            override fun success(code: Int, msg: String, data: BaseInfo) {
                App.baseInfo = data
            }
            override fun failure(code: Int, msg: String) {
            }
            override fun disposable(d: Disposable) {
                addDisposable(d)
            }
        })
    }

}

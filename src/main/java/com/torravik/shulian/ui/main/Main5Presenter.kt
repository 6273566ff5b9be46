/*
 * Runs banner, user-info, edit, unread-count, readMsg and withdrawal requests through
 * RetrofitManager. Most results go straight to a Main5Contact.View callback. User info bypasses
 * the view instead: it is stored in App.userInfo and announced with an EventBus event, so it
 * reaches subscribers even when no view is attached. readMsg reports nothing either way.
 */
package com.torravik.shulian.ui.main

import com.torravik.shulian.App
import com.torravik.shulian.base.BaseObserver
import com.torravik.shulian.base.BasePresenter
import com.torravik.shulian.model.Banner
import com.torravik.shulian.model.Event
import com.torravik.shulian.model.UnReadMsg
import com.torravik.shulian.model.UserInfo
import com.torravik.shulian.net.RetrofitManager

import io.reactivex.disposables.Disposable

import org.greenrobot.eventbus.EventBus

/**
 * Each request registers its subscription with addDisposable. Callbacks to the view use
 * mView?, so nothing is delivered when no view is attached.
 */
class Main5Presenter: BasePresenter<Main5Contact.View>(), Main5Contact.Presenter {
    /**
     * money is handed to the request as the given String, with no parsing or check here.
     */
    override fun withdrawal(money: String) {
        RetrofitManager.withdrawal(object : BaseObserver<Any>() {
            override fun disposable(d: Disposable) {
                addDisposable(d)
            }

            override fun failure(code: Int, msg: String) {
                mView?.withdrawalFail(msg)
            }

            override fun success(code: Int, msg: String, data: Any) {
                mView?.withdrawalSuccess(data)
            }
        }, money)
    }

    /**
     * Both callbacks are empty, so the caller never learns the outcome, and unreadMsgNum is not
     * called again afterwards.
     */
    override fun readMsg() {
        RetrofitManager.readMsg(object : BaseObserver<Any>() {
            override fun disposable(d: Disposable) {
                addDisposable(d)
            }

            override fun failure(code: Int, msg: String) {

            }

            override fun success(code: Int, msg: String, data: Any) {

            }

        })
    }

    override fun unreadMsgNum() {
        RetrofitManager.unreadMsgNum(object : BaseObserver<UnReadMsg>() {
            override fun disposable(d: Disposable) {
                addDisposable(d)
            }

            // An unread-count failure is dropped, so the view keeps whatever count it last
            // received.
            override fun failure(code: Int, msg: String) {

            }

            override fun success(code: Int, msg: String, data: UnReadMsg) {
                mView?.unreadMsgNumSuccess(data)
            }

        })
    }

    override fun editInfo(type: Int, value: String) {
        RetrofitManager.editInfo(object : BaseObserver<Any>() {
            override fun disposable(d: Disposable) {
                addDisposable(d)
            }

            override fun failure(code: Int, msg: String) {
                mView?.editInfoFail(msg)
            }

            override fun success(code: Int, msg: String, data: Any) {
                // The server's msg is passed on instead of data, so the view gets the server's
                // text rather than the response body.
                mView?.editInfoSuccess(msg)
            }

        }, type, value)
    }

    override fun getUserInfo() {
        RetrofitManager.getUserInfo(object : BaseObserver<UserInfo>() {
            override fun disposable(d: Disposable) {
                addDisposable(d)
            }

            // A failed fetch posts no event, and App.userInfo keeps its previous value.
            override fun failure(code: Int, msg: String) {

            }

            override fun success(code: Int, msg: String, data: UserInfo) {
                // The assignment comes before the post, so any subscriber handling the event
                // already sees the new App.userInfo.
                App.userInfo = data
                // Posted on every successful fetch, even when the returned data is unchanged.
                EventBus.getDefault().post(Event(7, 0, ""))
            }

        })
    }

    override fun getBannerList(module: Int) {
        RetrofitManager.getBannerList(object : BaseObserver<Banner>() {
            override fun disposable(d: Disposable) {
                addDisposable(d)
            }

            // Banner errors are ignored here as in the other presenters.
            override fun failure(code: Int, msg: String) {

            }

            override fun success(code: Int, msg: String, data: Banner) {
                mView?.getBannerList(data)
            }
        }, module)
    }
}

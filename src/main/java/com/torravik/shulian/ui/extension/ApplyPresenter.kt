/*
 * Runs the two apply-screen requests through RetrofitManager and forwards each result to the view.
 * Each observer hands its Disposable to addDisposable, and each view call goes through the
 * nullable mView, so a result arriving while mView is null is dropped.
 */
package com.torravik.shulian.ui.extension

import com.torravik.shulian.base.BaseObserver
import com.torravik.shulian.base.BasePresenter
import com.torravik.shulian.model.Invitation
import com.torravik.shulian.net.RetrofitManager
import io.reactivex.disposables.Disposable

class ApplyPresenter: BasePresenter<ApplyContact.View>(),ApplyContact.Presenter {
    override fun getIntroduce() {
        RetrofitManager.invitation(object : BaseObserver<Invitation>() {
            override fun success(code: Int, msg: String, data: Invitation) {
                mView?.getIntroduceSuccess(data)
            }

            override fun failure(code: Int, msg: String) {
                mView?.getIntroduceFail(msg)
            }

            override fun disposable(d: Disposable) {
                // Passes this request's subscription to the base class.
                addDisposable(d)
            }
        })
    }

    override fun promotion() {
        RetrofitManager.promotion(object : BaseObserver<Any>() {
            override fun success(code: Int, msg: String, data: Any) {
                // The body is typed Any and forwarded untouched; ApplyActivity uses only the fact
                // of success.
                mView?.promotionSuccess(data)
            }

            override fun failure(code: Int, msg: String) {
                mView?.promotionFail(msg)
            }

            override fun disposable(d: Disposable) {
                addDisposable(d)
            }
        })
    }
}

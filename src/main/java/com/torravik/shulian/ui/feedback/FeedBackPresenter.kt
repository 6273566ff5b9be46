/*
 * Sends feedback text through RetrofitManager and routes the outcome back to the attached view.
 * Each call builds a new observer whose subscription is passed to addDisposable. The safe call on
 * mView means a result that arrives while no view is set does nothing.
 */
package com.torravik.shulian.ui.feedback

import com.torravik.shulian.base.BaseObserver
import com.torravik.shulian.base.BasePresenter
import com.torravik.shulian.net.RetrofitManager

import io.reactivex.disposables.Disposable

class FeedBackPresenter : BasePresenter<FeedBackContact.View>(), FeedBackContact.Presenter {

    override fun userFeedback(content: String) {
        RetrofitManager.userFeedback(object : BaseObserver<Any>() {
            override fun success(code: Int, msg: String, data: Any) {
                mView?.userFeedbackSuccess(data)
            }
            override fun failure(code: Int, msg: String) {
                mView?.userFeedbackFail(msg)
            }
            override fun disposable(d: Disposable) {
                addDisposable(d)
            }
        },content)
    }

}

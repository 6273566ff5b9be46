/*
 * Requests the introduction through RetrofitManager and forwards the Introduce result or the
 * failure message to the attached view. Each call builds a new observer whose subscription is
 * handed to addDisposable. The safe call on mView makes a callback do nothing when no view is set.
 */
package com.torravik.shulian.ui.introduce

import com.torravik.shulian.base.BaseObserver
import com.torravik.shulian.base.BasePresenter
import com.torravik.shulian.model.Introduce
import com.torravik.shulian.net.RetrofitManager

import io.reactivex.disposables.Disposable

class IntroducePresenter : BasePresenter<IntroduceContact.View>(), IntroduceContact.Presenter {

    override fun getIntroduce() {
        RetrofitManager.introduce(object : BaseObserver<Introduce>() {
            override fun success(code: Int, msg: String, data: Introduce) {
                mView?.getIntroduceSuccess(data)
            }

            override fun failure(code: Int, msg: String) {
                mView?.getIntroduceFail(msg)
            }

            override fun disposable(d: Disposable) {
                addDisposable(d)
            }
        })
    }

}

/*
 * Fetches the invitation description for IntroducePopup with the same RetrofitManager.invitation
 * call as ApplyPresenter.getIntroduce. It forwards the data, or the failure message, to the view
 * through the nullable mView.
 */
package com.torravik.shulian.ui.extension

import com.torravik.shulian.base.BaseObserver
import com.torravik.shulian.base.BasePresenter
import com.torravik.shulian.model.Invitation
import com.torravik.shulian.net.RetrofitManager
import io.reactivex.disposables.Disposable

class IntroducePresenter: BasePresenter<IntroduceContact.View>(),IntroduceContact.Presenter {
    override fun getIntroduce() {
        RetrofitManager.invitation(object : BaseObserver<Invitation>() {
            override fun success(code: Int, msg: String, data: Invitation) {
                mView?.getIntroduceSuccess(data)
            }

            override fun failure(code: Int, msg: String) {
                mView?.getIntroduceFail(msg)
            }

            override fun disposable(d: Disposable) {
                // Hands this request's subscription to addDisposable from BasePresenter.
                addDisposable(d)
            }
        })
    }
}

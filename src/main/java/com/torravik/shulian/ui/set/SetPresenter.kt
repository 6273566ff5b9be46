/*
 * Runs the logout and version requests through RetrofitManager and forwards each outcome to the
 * attached SetContact view. Each subscription is passed to addDisposable.
 */
package com.torravik.shulian.ui.set

import com.torravik.shulian.base.BaseObserver
import com.torravik.shulian.base.BasePresenter
import com.torravik.shulian.model.Version
import com.torravik.shulian.net.RetrofitManager
import io.reactivex.disposables.Disposable

class SetPresenter : BasePresenter<SetContact.View>(), SetContact.Presenter {
    override fun loginOut() {
        RetrofitManager.loginOut(object : BaseObserver<Any>() {
            override fun success(code: Int, msg: String, data: Any) {
                // Only the server message is forwarded. The response body is ignored.
                mView?.loginOutSuccess(msg)
            }

            override fun failure(code: Int, msg: String) {
                mView?.loginOutFail(msg)
            }

            override fun disposable(d: Disposable) {
                addDisposable(d)
            }
        })
    }

    override fun getVersion() {
        RetrofitManager.getVersion(object : BaseObserver<Version>() {
            override fun success(code: Int, msg: String, data: Version) {
                // The mView?. call skips delivery whenever no view is set.
                mView?.getVersionSuccess(data)
            }

            override fun failure(code: Int, msg: String) {
                mView?.getVersionFail(msg)
            }

            override fun disposable(d: Disposable) {
                addDisposable(d)
            }
        }, 1)
    }
}

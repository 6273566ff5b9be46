/*
 * Sends a user-info edit of the given type and value through RetrofitManager and passes only the
 * server's message to the view, on success or failure; the state codes and payload are ignored.
 */
package com.torravik.shulian.ui.userInfo

import com.torravik.shulian.base.BaseObserver
import com.torravik.shulian.base.BasePresenter
import com.torravik.shulian.net.RetrofitManager
import io.reactivex.disposables.Disposable

class UserInfoPresenter : BasePresenter<UserInfoContact.View>(), UserInfoContact.Presenter {
    override fun editInfo(type: Int, value: String) {
        RetrofitManager.editInfo(object : BaseObserver<Any>(){
            override fun success(state: Int, message: String, data: Any) {
                mView?.editInfoSuccess(message)
            }

            override fun failure(state: Int, message: String) {
                mView?.editInfoFail(message)
            }

            // The subscription is handed to the base presenter's addDisposable.
            override fun disposable(d: Disposable) {
                addDisposable(d)
            }
        }, type, value)
    }
}

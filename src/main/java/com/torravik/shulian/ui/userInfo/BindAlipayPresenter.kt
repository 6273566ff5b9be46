/*
 * Sends the four submitted strings to RetrofitManager.alipayInfoEdit and passes the result on to
 * the attached view. Both success and failure forward only the message, and mView is null-checked
 * so nothing is delivered when no view is attached. The request's disposable is registered through
 * addDisposable.
 */
package com.torravik.shulian.ui.userInfo

import com.torravik.shulian.base.BaseObserver
import com.torravik.shulian.base.BasePresenter
import com.torravik.shulian.net.RetrofitManager
import io.reactivex.disposables.Disposable

class BindAlipayPresenter : BasePresenter<BindAlipayContact.View>(), BindAlipayContact.Presenter {

    override fun alipayInfoEdit(full_name: String, account: String, pros: String, cons: String) {
        RetrofitManager.alipayInfoEdit(object : BaseObserver<Any>() {
            // The response data is ignored; only msg reaches the view.
            override fun success(code: Int, msg: String, data: Any) {
                mView?.alipayInfoEditSuccess(msg)
            }

            override fun failure(code: Int, msg: String) {
                mView?.alipayInfoEditFail(msg)
            }

            override fun disposable(d: Disposable) {
                addDisposable(d)
            }

        }, full_name, account, pros, cons)

    }

}

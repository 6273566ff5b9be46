/*
 * Sends the promotion-details request through RetrofitManager and forwards the outcome to the
 * attached view. On success the view gets the PromoteDetails; on failure it gets only the message.
 */
package com.torravik.shulian.ui.extension

import com.torravik.shulian.base.BaseObserver
import com.torravik.shulian.base.BasePresenter
import com.torravik.shulian.model.PromoteDetails
import com.torravik.shulian.net.RetrofitManager
import io.reactivex.disposables.Disposable

class RewardPresenter : BasePresenter<RewardContact.View>(), RewardContact.Presenter {
    override fun getPromoteDetails(type: Int, date: String) {
        RetrofitManager.promoteDetails(object : BaseObserver<PromoteDetails>() {
            override fun success(code: Int, msg: String, data: PromoteDetails) {
                // mView is read null-safely, so a result that arrives with no view attached is
                // dropped.
                mView?.getPromoteDetailsSuccess(data)
            }

            override fun failure(code: Int, msg: String) {
                mView?.getPromoteDetailsFail(msg)
            }

            // Registers the subscription with the base presenter through addDisposable.
            override fun disposable(d: Disposable) {
                addDisposable(d)
            }

        }, type, date)

    }

}

/*
 * Loads and updates a Personalization record through RetrofitManager; each call passes an
 * anonymous BaseObserver that forwards success data or the failure message to the view and hands
 * its Disposable to the inherited addDisposable.
 */
package com.torravik.shulian.ui.applets

import com.torravik.shulian.base.BaseObserver
import com.torravik.shulian.base.BasePresenter
import com.torravik.shulian.model.Personalization
import com.torravik.shulian.net.RetrofitManager
import io.reactivex.disposables.Disposable

class AppletsPresenter : BasePresenter<AppletsContact.View>(), AppletsContact.Presenter {

    override fun getPersonalization() {
        RetrofitManager.getPersonalization(object : BaseObserver<Personalization>() {
            override fun success(code: Int, msg: String, data: Personalization) {
                // The safe call skips the view update when mView is null, so a late response is
                // simply dropped.
                mView?.getPersonalizationSuccess(data)
            }

            override fun failure(code: Int, msg: String) {
                mView?.getPersonalizationFail(msg)
            }

            override fun disposable(d: Disposable) {
                addDisposable(d)
            }
        })
    }

    /**
     * The personalized value goes through unchanged as RetrofitManager's second argument, after
     * the observer.
     */
    override fun editPersonalization(personalized: Int) {
        RetrofitManager.editPersonalization(object : BaseObserver<Personalization>() {
            override fun success(code: Int, msg: String, data: Personalization) {
                mView?.editPersonalizationSuccess(data)
            }

            override fun failure(code: Int, msg: String) {
                mView?.editPersonalizationFail(msg)
            }

            override fun disposable(d: Disposable) {
                addDisposable(d)
            }
        }, personalized)
    }

}

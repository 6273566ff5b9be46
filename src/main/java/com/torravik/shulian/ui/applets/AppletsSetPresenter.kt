/*
 * Implements the presenter contract by forwarding each call to the matching RetrofitManager
 * request and routing the result back to the attached view. Every method builds an anonymous
 * BaseObserver. Its success hands the data to the view's success callback, its failure passes on
 * only the message, and its disposable registers the subscription with addDisposable. The view is
 * reached through the nullable mView, so a result that arrives while mView is null is dropped.
 */
package com.torravik.shulian.ui.applets

import com.torravik.shulian.base.BaseObserver
import com.torravik.shulian.base.BasePresenter
import com.torravik.shulian.model.MenuList
import com.torravik.shulian.model.Personalization
import com.torravik.shulian.net.RetrofitManager

import io.reactivex.disposables.Disposable

class AppletsSetPresenter : BasePresenter<AppletsSetContact.View>(), AppletsSetContact.Presenter {

    override fun getPersonalization(personalized: Int) {
        // The observer goes first and the request arguments follow it, the order every
        // RetrofitManager call in this class uses.
        RetrofitManager.getPersonalization(object : BaseObserver<Personalization>() {
            override fun success(code: Int, msg: String, data: Personalization) {
                mView?.getPersonalizationSuccess(data)
            }

            // The numeric code is dropped here, so the view sees only the message string.
            override fun failure(code: Int, msg: String) {
                mView?.getPersonalizationFail(msg)
            }

            // Registering the Disposable hands this request to the base presenter's tracking, and
            // every observer in this class does the same.
            override fun disposable(d: Disposable) = addDisposable(d)
        }, personalized)
    }

    override fun editPersonalization(personalized: Int, title: String) {
        RetrofitManager.editPersonalization(object : BaseObserver<Personalization>() {
            override fun success(code: Int, msg: String, data: Personalization) {
                mView?.editPersonalizationSuccess(data)
            }

            override fun failure(code: Int, msg: String) {
                mView?.editPersonalizationFail(msg)
            }

            override fun disposable(d: Disposable) = addDisposable(d)
        }, personalized, title)
    }

    /**
     * Calls the same RetrofitManager method as the title overload but sends the Int constitute.
     * Both overloads land in editPersonalizationSuccess or editPersonalizationFail, so the view
     * has to remember which one it called.
     */
    override fun editPersonalization(personalized: Int, constitute: Int) {
        RetrofitManager.editPersonalization(object : BaseObserver<Personalization>() {
            override fun success(code: Int, msg: String, data: Personalization) {
                mView?.editPersonalizationSuccess(data)
            }

            override fun failure(code: Int, msg: String) {
                mView?.editPersonalizationFail(msg)
            }

            override fun disposable(d: Disposable) = addDisposable(d)
        }, personalized, constitute)
    }

    override fun personalizedList(personalized: Int) {
        RetrofitManager.personalizedList(object : BaseObserver<MenuList>() {
            override fun success(code: Int, msg: String, data: MenuList) {
                mView?.personalizedListSuccess(data)
            }

            override fun failure(code: Int, msg: String) {
                mView?.personalizedListFail(msg)
            }

            override fun disposable(d: Disposable) = addDisposable(d)
        }, personalized)
    }

    override fun personalizedAdd(
        personalized: Int,
        name: String,
        price: String,
        img: String,
        content: String
    ) {
        // The result is typed Any and goes to the view unchanged, so the view gets whatever object
        // the observer yields.
        RetrofitManager.personalizedAdd(object : BaseObserver<Any>() {
            override fun success(code: Int, msg: String, data: Any) {
                // Add, delete and edit all report through personalizedSetSuccess and
                // personalizedSetFail, so the callback alone does not say which of the three
                // finished.
                mView?.personalizedSetSuccess(data)
            }

            override fun failure(code: Int, msg: String) {
                mView?.personalizedSetFail(msg)
            }

            override fun disposable(d: Disposable) = addDisposable(d)
        }, personalized, name, price, img, content)
    }

    /**
     * Deleting needs only the item id, not the personalized value that the list and add calls
     * send.
     */
    override fun personalizedDel(id: Int) {
        RetrofitManager.personalizedDel(object : BaseObserver<Any>() {
            override fun success(code: Int, msg: String, data: Any) {
                mView?.personalizedSetSuccess(data)
            }

            override fun failure(code: Int, msg: String) {
                mView?.personalizedSetFail(msg)
            }

            override fun disposable(d: Disposable) = addDisposable(d)
        }, id)
    }

    override fun personalizedEditor(
        id: Int,
        name: String,
        price: String,
        img: String,
        content: String
    ) {
        // Edits an existing item by its id, sending the same four text fields as personalizedAdd
        // with id in place of personalized.
        RetrofitManager.personalizedEditor(object : BaseObserver<Any>() {
            override fun success(code: Int, msg: String, data: Any) {
                mView?.personalizedSetSuccess(data)
            }

            override fun failure(code: Int, msg: String) {
                mView?.personalizedSetFail(msg)
            }

            override fun disposable(d: Disposable) = addDisposable(d)
        }, id, name, price, img, content)
    }

}

/*
 * Forwards create and edit requests to RetrofitManager, each with an anonymous BaseObserver that
 * turns the server reply into the matching view callback. Success and failure both pass only the
 * message on, and the returned data is ignored. Each request's Disposable is handed to
 * addDisposable from BasePresenter. Every view call goes through mView?, so a reply that arrives
 * while mView is null is dropped.
 */
package com.torravik.shulian.ui.address

import com.torravik.shulian.base.BaseObserver
import com.torravik.shulian.base.BasePresenter
import com.torravik.shulian.net.RetrofitManager
import io.reactivex.disposables.Disposable

class AddAddressPresenter : BasePresenter<AddAddressContact.View>(),
    AddAddressContact.Presenter {

    override fun createAddress(
        name: String,
        phone: String,
        province: String,
        city: String,
        area: String,
        address: String,
        state: Int
    ) {
        // The observer comes first, followed by the form fields in the same order as the
        // parameters.
        RetrofitManager.createAddress(
            object : BaseObserver<Any>() {
                // code and data are not used; only msg reaches the view.
                override fun success(code: Int, msg: String, data: Any) {
                    mView?.createAddressSuccess(msg)
                }

                override fun failure(code: Int, msg: String) {
                    mView?.createAddressFail(msg)
                }

                // Registers the subscription with the presenter so it can be handled together with
                // the others it holds.
                override fun disposable(d: Disposable) {
                    addDisposable(d)
                }
            }, name, phone, province, city, area, address, state
        )
    }

    override fun editAddress(
        id: Int,
        name: String,
        phone: String,
        province: String,
        city: String,
        area: String,
        address: String,
        state: Int
    ) {
        // Same flow as createAddress, with the entry id placed ahead of the fields.
        RetrofitManager.editAddress(
            object : BaseObserver<Any>() {
                override fun success(code: Int, msg: String, data: Any) {
                    mView?.editAddressSuccess(msg)
                }

                override fun failure(code: Int, msg: String) {
                    // The failure message goes straight to the view, which shows it as an error
                    // toast.
                    mView?.editAddressFail(msg)
                }

                override fun disposable(d: Disposable) {
                    addDisposable(d)
                }
            }, id, name, phone, province, city, area, address, state
        )
    }
}

/*
 * Sends address requests through RetrofitManager and passes each outcome to the attached view
 * through mView?., so nothing is delivered while mView is null. Every subscription's Disposable
 * goes to addDisposable so BasePresenter can track it.
 */
package com.torravik.shulian.ui.address

import com.torravik.shulian.base.BaseObserver
import com.torravik.shulian.base.BasePresenter
import com.torravik.shulian.model.AddressList
import com.torravik.shulian.net.RetrofitManager

import io.reactivex.disposables.Disposable

class AddressPresenter : BasePresenter<AddressContact.View>(), AddressContact.Presenter {

    /**
     * 所有地址
     */
    override fun getAddressList() {
        // Only the fixed arguments 1 and 100 are sent, and no follow-up request is made. The view
        // receives whatever this single response holds.
        RetrofitManager.addressList(object : BaseObserver<AddressList>() {
            override fun success(code: Int, msg: String, data: AddressList) {
                mView?.getAddressListSuccess(data)
            }

            override fun failure(code: Int, msg: String) {
                mView?.getAddressListFail(msg)
            }

            override fun disposable(d: Disposable) {
                // The disposable is registered with the base presenter so the request can be
                // tracked after it starts.
                addDisposable(d)
            }
        },1,100)
    }

    /**
     * 删除地址
     */
    override fun delAddress(id: Int) {
        // The typed result is ignored, and only the message is passed on.
        RetrofitManager.delAddress(object : BaseObserver<Any>() {
            override fun success(code: Int, msg: String, data: Any) {
                mView?.delAddressSuccess(msg)
            }

            override fun failure(code: Int, msg: String) {
                mView?.delAddressFail(msg)
            }

            override fun disposable(d: Disposable) {
                addDisposable(d)
            }
        },id)
    }
}

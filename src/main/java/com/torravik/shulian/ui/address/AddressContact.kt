/*
 * Pairs the address screen's presenter requests with its view callbacks, giving each request one
 * success and one failure callback.
 */
package com.torravik.shulian.ui.address

import com.torravik.shulian.base.IBasePresenter
import com.torravik.shulian.base.IBaseView
import com.torravik.shulian.model.AddressList

interface AddressContact {

    interface View : IBaseView {

        /**
         * 所有地址
         */
        fun getAddressListSuccess(data: AddressList)

        /**
         * Failure callbacks carry only a message, which the view shows as an error toast.
         */
        fun getAddressListFail(msg: String)

        /**
         * 删除地址
         */
        fun delAddressSuccess(msg: String)

        /**
         * AddressActivity ignores the success message and simply reloads.
         */
        fun delAddressFail(msg: String)
    }

    interface Presenter : IBasePresenter<View> {

        /**
         * 所有地址
         */
        fun getAddressList()

        /**
         * 删除地址
         */
        fun delAddress(id: Int)
    }

}

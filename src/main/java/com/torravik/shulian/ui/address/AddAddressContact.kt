/*
 * Defines the contract between the address form and its presenter. The presenter takes the form
 * values for a create or an edit, and each outcome comes back to the view through a success or
 * fail callback carrying the server message.
 */
package com.torravik.shulian.ui.address

import com.torravik.shulian.base.IBasePresenter
import com.torravik.shulian.base.IBaseView

interface AddAddressContact {

    /**
     * An edit takes the same fields as a create plus the id of the entry to change.
     */
    interface Presenter : IBasePresenter<View> {
        /**
         * 新增地址
         */
        fun createAddress(
            name: String, phone: String, province: String, city: String,
            area: String, address: String, state: Int
        )

        /**
         * 修改地址
         */
        fun editAddress(
            id: Int, name: String, phone: String, province: String, city: String,
            area: String, address: String, state: Int
        )
    }

    /**
     * The fail callbacks carry the message to show to the user.
     */
    interface View : IBaseView {
        /**
         * 新增地址成功
         */
        fun createAddressSuccess(msg: String)

        /**
         * 新增地址失败
         */
        fun createAddressFail(msg: String)

        /**
         * 修改地址成功
         */
        fun editAddressSuccess(msg: String)

        /**
         * 修改地址失败
         */
        fun editAddressFail(msg: String)
    }
}

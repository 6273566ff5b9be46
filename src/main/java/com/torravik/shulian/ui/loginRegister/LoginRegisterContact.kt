/*
 * Declares the contract between the login/registration screen and its presenter. Each of the five
 * presenter actions answers through a success or failure callback on the view. Success carries a
 * Token, or raw data when a code is sent, and failure carries a message string.
 */
package com.torravik.shulian.ui.loginRegister

import android.widget.TextView

import com.torravik.shulian.base.IBasePresenter
import com.torravik.shulian.base.IBaseView
import com.torravik.shulian.model.Token

interface LoginRegisterContact {
    interface View : IBaseView {
        fun loginSuccess(data: Token)
        fun loginFail(msg: String)
        fun registerSuccess(data: Token)
        fun registerFail(msg: String)
        fun findPasswordSuccess(data: Token)
        fun findPasswordFail(msg: String)
        /**
         * Returns the same TextView that was passed to Presenter.sendCode, so the view can update
         * that widget once the code is sent.
         */
        fun sendCodeSuccess(data: Any, msg: String, view: TextView)
        fun sendCodeFail(msg: String)
    }

    interface Presenter : IBasePresenter<View> {
        fun login(mobile: String, password: String)
        fun verifyLogin(mobile: String, code: String)
        fun register(mobile: String, password: String, code: String, invite_code: String)
        fun findPassword(mobile: String, code: String, password: String)
        fun sendCode(mobile: String, view: TextView)
    }
}

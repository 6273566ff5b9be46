/*
 * Turns each login, registration, password-recovery and code-sending request into a
 * RetrofitManager call with an anonymous BaseObserver, then passes the result to the attached
 * view. The view may be null, so every callback uses a safe call. The four token-returning flows
 * share one pattern: on success they save the token and the mobile number in SP first, so both are
 * already stored when the view's success callback runs. Every subscription goes through
 * addDisposable so the base presenter can release it.
 */
package com.torravik.shulian.ui.loginRegister

import android.widget.TextView

import com.torravik.shulian.base.BaseObserver
import com.torravik.shulian.base.BasePresenter
import com.torravik.shulian.model.Token
import com.torravik.shulian.net.RetrofitManager
import com.torravik.shulian.utils.SP

import io.reactivex.disposables.Disposable

class LoginRegisterPresenter : BasePresenter<LoginRegisterContact.View>(), LoginRegisterContact.Presenter {

    override fun login(mobile: String, password: String) {
        RetrofitManager.login(object : BaseObserver<Token>() {
            override fun success(code: Int, msg: String, data: Token) {
                SP.setString(SP.Key.TOKEN, data.info.token)
                SP.setString(SP.Key.MOBILE, mobile)
                mView?.loginSuccess(data)
            }

            override fun failure(code: Int, msg: String) {
                mView?.loginFail(msg)
            }

            override fun disposable(d: Disposable) {
                addDisposable(d)
            }
        }, mobile, password)
    }

    override fun verifyLogin(mobile: String, code: String) {
        // Login by verification code uses the same storing and the same loginSuccess/loginFail
        // callbacks as password login, so the view cannot tell the two apart.
        RetrofitManager.verifyLogin(object : BaseObserver<Token>() {
            // Inside success, code is the response's Int status and shadows the verification-code
            // parameter; only mobile is read from the outer scope.
            override fun success(code: Int, msg: String, data: Token) {
                SP.setString(SP.Key.TOKEN, data.info.token)
                SP.setString(SP.Key.MOBILE, mobile)
                mView?.loginSuccess(data)
            }

            override fun failure(code: Int, msg: String) {
                mView?.loginFail(msg)
            }

            override fun disposable(d: Disposable) {
                addDisposable(d)
            }
        }, mobile, code)
    }

    /**
     * The arguments go to RetrofitManager.register after the observer, in the order mobile,
     * password, code, invite_code.
     */
    override fun register(mobile: String, password: String, code: String, invite_code: String) {
        RetrofitManager.register(object : BaseObserver<Token>() {
            override fun success(code: Int, msg: String, data: Token) {
                SP.setString(SP.Key.TOKEN, data.info.token)
                SP.setString(SP.Key.MOBILE, mobile)
                mView?.registerSuccess(data)
            }

            override fun failure(code: Int, msg: String) {
                mView?.registerFail(msg)
            }

            override fun disposable(d: Disposable) {
                addDisposable(d)
            }
        }, mobile, password, code, invite_code)
    }

    override fun findPassword(mobile: String, code: String, password: String) {
        RetrofitManager.findPassword(object : BaseObserver<Token>() {
            override fun success(code: Int, msg: String, data: Token) {
                // Password recovery also stores the returned token and mobile, so a success leaves
                // a fresh token saved, just as login does.
                SP.setString(SP.Key.TOKEN, data.info.token)
                SP.setString(SP.Key.MOBILE, mobile)
                mView?.findPasswordSuccess(data)
            }

            override fun failure(code: Int, msg: String) {
                mView?.findPasswordFail(msg)
            }

            override fun disposable(d: Disposable) {
                addDisposable(d)
            }
        }, mobile, code, password)
    }

    override fun sendCode(mobile: String, view: TextView) {
        // Sending a code stores nothing in SP; the message and the untouched TextView are passed
        // straight to the view.
        RetrofitManager.sendCode(object : BaseObserver<Any>() {
            override fun success(code: Int, msg: String, data: Any) {
                mView?.sendCodeSuccess(data, msg, view)
            }

            override fun failure(code: Int, msg: String) {
                mView?.sendCodeFail(msg)
            }

            override fun disposable(d: Disposable) {
                addDisposable(d)
            }
        }, mobile)
    }

}

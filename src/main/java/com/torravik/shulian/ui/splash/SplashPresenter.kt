/*
 * Runs the splash screen's two network lookups through RetrofitManager and stores the results in
 * shared preferences or on the App object. Each subscription is registered with the base presenter
 * through addDisposable, and nothing is reported back to the view.
 */
package com.torravik.shulian.ui.splash

import com.torravik.shulian.App
import com.torravik.shulian.base.BaseObserver
import com.torravik.shulian.base.BasePresenter
import com.torravik.shulian.model.BaseInfo
import com.torravik.shulian.model.IpInfo
import com.torravik.shulian.net.RetrofitManager
import com.torravik.shulian.utils.SP

import io.reactivex.Observer
import io.reactivex.disposables.Disposable

class SplashPresenter : BasePresenter<SplashContact.View>(), SplashContact.Presenter {

    override fun getCityAndIp() {
        RetrofitManager.getIpInfo(object : Observer<IpInfo> {
            override fun onComplete() {
            }

            override fun onSubscribe(d: Disposable) {
                addDisposable(d)
            }

            override fun onNext(t: IpInfo) {
                // Only a ret of "ok" is stored; any other reply, or an error, leaves the IP and
                // CITY preferences at their previous values. The city comes from the third element
                // of data, cast to String.
                if (t.ret == "ok") {
                    SP.setString(SP.Key.IP, t.ip)
                    SP.setString(SP.Key.CITY, t.data[2] as String)
                }
            }

            override fun onError(e: Throwable) {
            }
        })
    }

    override fun getBaseInfo() {
        RetrofitManager.getBaseInfo(object : BaseObserver<BaseInfo>() {
            override fun success(code: Int, msg: String, data: BaseInfo) {
                App.baseInfo = data
            }

            override fun disposable(d: Disposable) {
                addDisposable(d)
            }

            // A failed call leaves App.baseInfo unchanged.
            override fun failure(code: Int, msg: String) {

            }
        })
    }

}

package com.torravik.shulian

import android.app.Application
import android.content.Intent

import com.blankj.utilcode.util.ActivityUtils
import com.blankj.utilcode.util.Utils
import com.torravik.shulian.model.BaseInfo
import com.torravik.shulian.model.CustomerService
import com.torravik.shulian.model.UserInfo
import com.torravik.shulian.ui.loginRegister.LoginRegisterActivity
import com.torravik.shulian.utils.SP

import java.util.UUID

class App : Application() {

    override fun onCreate() {
        super.onCreate()
        // No library manifest is merged, so the utilities are started here.
        Utils.init(this)
        apiUrl = getString(R.string.api_url)
    }

    companion object {
        /** The API setting: the backend's base address. */
        var apiUrl = ""
            private set

        var baseInfo: BaseInfo? = null

        var serviceInfo: CustomerService? = null

        var userInfo: UserInfo? = null

        /**
         * A new upload key on each read.
         */
        val imgName: String
            get() = "upload/${UUID.randomUUID()}.jpg"

        /**
         * A server path as a loadable address on the API host; full addresses stay as they are.
         */
        fun getPath(path: String): String =
            if (path.startsWith("http")) path else apiUrl + path.removePrefix("/")

        /**
         * Forgets the login and shows the login screen, which shows msg, in place of every other.
         */
        fun exitLogin(msg: String) {
            SP.setString(SP.Key.TOKEN, "")
            userInfo = null
            val intent = Intent(Utils.getApp(), LoginRegisterActivity::class.java).putExtra("msg", msg)
            ActivityUtils.startActivity(intent)
            ActivityUtils.finishOtherActivities(LoginRegisterActivity::class.java)
        }
    }
}

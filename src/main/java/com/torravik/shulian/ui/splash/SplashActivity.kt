/*
 * Runs the splash screen: it starts the presenter's two background lookups, shows a single-image
 * banner, and then routes by stored preferences. On first install it also shows the consent
 * dialog, which back presses and outside taps cannot dismiss, and leaves navigation to the
 * banner's enter and skip views, both of which open the login screen. Otherwise it hides those
 * views and, after a 2000 ms delay on the main thread, opens the main screen if SP reports a login
 * or the login screen if not.
 */
package com.torravik.shulian.ui.splash

import android.os.Handler
import android.os.Looper
import android.view.View
import android.widget.ImageView

import com.blankj.utilcode.util.BarUtils
import com.bumptech.glide.Glide
import com.torravik.shulian.R
import com.torravik.shulian.base.BaseActivity
import com.torravik.shulian.ui.loginRegister.LoginRegisterActivity
import com.torravik.shulian.ui.main.MainActivity
import com.torravik.shulian.utils.SP
import com.lxj.xpopup.XPopup
import kotlinx.android.synthetic.main.activity_splash.*

/**
 * 欢迎页
 */
class SplashActivity : BaseActivity(), SplashContact.View {

    private val presenter = SplashPresenter()
    private val handler = Handler(Looper.getMainLooper())

    override fun layoutId() = R.layout.activity_splash

    override fun initData() {
        BarUtils.setStatusBarLightMode(this, false)

        // 获取城市和IP
        presenter.attachView(this)
        // Neither request is waited on, so navigation goes ahead whether or not their results have
        // arrived.
        presenter.getCityAndIp()

        // 获取基础资讯
        presenter.getBaseInfo()

        // 展示欢迎图
        val welcomeList = ArrayList<Int>()
        mBGABanner.setAdapter { _, view, model, _ ->
            Glide.with(mContext).load(model).into(view as ImageView)
        }
        if (SP.getBoolean(SP.Key.FIRST_INSTALL)) {
            // 弹出协议窗口
            XPopup.Builder(mContext)
                .dismissOnBackPressed(false)
                .dismissOnTouchOutside(false)
                .asCustom(ProtocolPopup(mContext))
                .show()
            welcomeList.add(R.mipmap.splash_bg)
            mBGABanner.setData(welcomeList, null)
            mBGABanner.setEnterSkipViewIdAndDelegate(R.id.tv_enter, R.id.tv_skip,
                {
                    startActivity(LoginRegisterActivity::class.java)
                    finishAfterTransition()
                })
        } else {
            tv_skip.visibility = View.GONE
            tv_enter.visibility = View.GONE
            welcomeList.add(R.mipmap.splash_bg)
            mBGABanner.setData(welcomeList, null)
            handler.postDelayed({
                // The login state is read when the timer fires, not when the task is scheduled.
                if (SP.isLogin()) {
                    startActivity(MainActivity::class.java)
                } else {
                    startActivity(LoginRegisterActivity::class.java)
                }
                finishAfterTransition()
            }, 2000)
        }
    }

    override fun onDestroy() {
        super.onDestroy()
        // This pairs with attachView in initData; a screen left before the timer ends opens nothing.
        presenter.detachView()
        handler.removeCallbacksAndMessages(null)
    }
}

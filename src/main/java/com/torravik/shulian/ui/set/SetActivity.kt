/*
 * Settings screen that shows the installed version, loads the server's release notes into a
 * WebView, and offers logout and an update dialog. initData attaches itself to SetPresenter before
 * starting any request, then requests the version with the loading indicator shown. The presenter
 * answers through the SetContact.View callbacks, and each callback first hides that indicator.
 * onDestroy detaches the view from the presenter.
 */
package com.torravik.shulian.ui.set

import android.view.View
import com.blankj.utilcode.util.AppUtils
import com.blankj.utilcode.util.BarUtils
import com.blankj.utilcode.util.SpanUtils
import com.torravik.shulian.App
import com.torravik.shulian.R
import com.torravik.shulian.base.BaseActivity
import com.torravik.shulian.model.Version
import com.torravik.shulian.utils.CustomClickListener
import com.torravik.shulian.utils.CustomToast
import com.lxj.xpopup.XPopup
import kotlinx.android.synthetic.main.activity_set.*

class SetActivity : BaseActivity(), SetContact.View {
    private val presenter = SetPresenter()

    override fun initData() {
        BarUtils.setStatusBarLightMode(this, false)
        // The view is attached before the requests below, so their callbacks have a view to reach.
        presenter.attachView(this)
        iv_back.setOnClickListener(object : CustomClickListener {
            override fun onCustomClick(v: View) {
                finishAfterTransition()
            }
        })


        // This builds a two-line label: a caption, then a line with "V" and the installed version
        // name.
        SpanUtils.with(tv_version)
            .append("版本号")
            .append("\n")
            .append("V ${AppUtils.getAppVersionName()}")
            .create()

        iv_exit.setOnClickListener(object : CustomClickListener {
            override fun onCustomClick(v: View) {
                XPopup.Builder(mContext)
                    .hasBlurBg(true)
                    .asConfirm("提示", "确定退出登录？") {
                        // The loading indicator shown here is hidden again by loginOutSuccess or
                        // loginOutFail.
                        showLoading()
                        presenter.loginOut()
                    }
                    .show()
            }
        })


        showLoading()
        presenter.getVersion()
    }

    override fun layoutId(): Int {
        return R.layout.activity_set
    }

    override fun getVersionSuccess(data: Version) {
        hideLoading {
            // The update button gets its handler only after a successful fetch, so the popup
            // always opens holding the fetched Version.
            iv_update.setOnClickListener(object : CustomClickListener {
                override fun onCustomClick(v: View) {
                    XPopup.Builder(mContext)
                        .hasBlurBg(true)
                        .dismissOnTouchOutside(false)
                        .dismissOnBackPressed(false)
                        .asCustom(UpdatePopup(mContext).also {
                            it.version = data
                        })
                        .show()
                }
            })
            // A transparent background lets the layout show through behind the HTML. Consuming
            // long clicks blocks the WebView's default text-selection behaviour.
            mWebView.setBackgroundColor(0)
            mWebView.setOnLongClickListener {
                true
            }
            mWebView.loadDataWithBaseURL(null, data.info.introduce, "text/html", "UTF-8", null)
        }
    }

    override fun getVersionFail(msg: String) {
        hideLoading {
            CustomToast.error(msg)
        }
    }

    override fun loginOutSuccess(msg: String) {
        hideLoading {
            App.exitLogin("已退出")
        }
    }

    override fun loginOutFail(msg: String) {
        hideLoading {
            CustomToast.error(msg)
        }
    }

    override fun onDestroy() {
        super.onDestroy()
        presenter.detachView()
    }
}

/*
 * Shows the WiFi usage guide as HTML in a WebView inside a centered popup. The popup acts as the
 * view for WifiIntroducePresenter: onCreate attaches it and requests the guide, the presenter
 * calls back with the guide or an error message, and onDestroy detaches it.
 */
package com.torravik.shulian.ui.wifi

import android.content.Context
import android.view.View
import android.webkit.WebView
import com.torravik.shulian.R
import com.torravik.shulian.model.WifiGuide
import com.torravik.shulian.utils.CustomClickListener
import com.torravik.shulian.utils.CustomToast
import com.lxj.xpopup.core.CenterPopupView
import com.ruffian.library.widget.RTextView

/**
 * 使用介绍
 */
class WifiIntroducePopup(mContext: Context) : CenterPopupView(mContext), WifiIntroduceContact.View {

    private val presenter = WifiIntroducePresenter()

    override fun getImplLayoutId(): Int {
        return R.layout.popup_wifi_introduce
    }

    override fun onCreate() {
        super.onCreate()
        presenter.attachView(this)

        findViewById<RTextView>(R.id.tv_ok).setOnClickListener(object : CustomClickListener {
            override fun onCustomClick(v: View) {
                dismiss()
            }
        })

        // Colour 0 is fully transparent, so the popup background shows behind the page; returning
        // true from the long-click listener consumes long presses, so the WebView's own long-press
        // handling does not run.
        findViewById<WebView>(R.id.mWebView).setBackgroundColor(0)
        findViewById<WebView>(R.id.mWebView).setOnLongClickListener {
            true
        }

        presenter.getIntroduce()
    }

    /**
     * The guide's wifi_describe HTML is loaded with no base URL, so relative links in it have no
     * base to resolve against.
     */
    override fun getIntroduceSuccess(data: WifiGuide) {
        findViewById<WebView>(R.id.mWebView).loadDataWithBaseURL(
            null,
            data.info.wifi_describe,
            "text/html",
            "UTF-8",
            null
        )
    }

    override fun getIntroduceFail(msg: String) {
        CustomToast.error(msg)
    }

    /**
     * No loading indicator is shown while the guide is being fetched.
     */
    override fun showLoading() {
    }

    override fun hideLoading() {
    }

    override fun onDestroy() {
        super.onDestroy()
        presenter.detachView()
    }

}

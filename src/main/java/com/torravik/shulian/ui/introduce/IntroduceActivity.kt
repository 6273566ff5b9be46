/*
 * Fetches introduction HTML through the presenter and renders it in a WebView over a transparent
 * background. Loading is shown before the request and hidden in either callback, before the page
 * is loaded or an error toast appears. The presenter is attached in initData and detached in
 * onDestroy.
 */
package com.torravik.shulian.ui.introduce

import android.view.View

import com.blankj.utilcode.util.BarUtils
import com.torravik.shulian.R
import com.torravik.shulian.base.BaseActivity
import com.torravik.shulian.model.Introduce
import com.torravik.shulian.utils.CustomClickListener
import com.torravik.shulian.utils.CustomToast

import kotlinx.android.synthetic.main.activity_introduce.*

class IntroduceActivity : BaseActivity(), IntroduceContact.View {

    private val presenter = IntroducePresenter()

    override fun layoutId(): Int = R.layout.activity_introduce

    override fun initData() {
        BarUtils.setStatusBarLightMode(this, false)
        presenter.attachView(this)
        mNavigation.setOnLeftClickListener(object : CustomClickListener {
            override fun onCustomClick(v: View) {
                finishAfterTransition()
            }
        })
        // A zero alpha lets the layout behind the WebView show through the page.
        mWebView.setBackgroundColor(0x00000000);
        // Returning true consumes every long press, so the WebView's default long-press handling
        // never runs.
        mWebView.setOnLongClickListener { true }
        showLoading()
        presenter.getIntroduce()
    }

    override fun getIntroduceSuccess(data: Introduce) {
        hideLoading {
            // With a null base URL, relative references in the HTML are not resolved against any
            // site.
            mWebView.loadDataWithBaseURL(null, data.info.introduce_text, "text/html", "UTF-8", null)
        }
    }

    override fun getIntroduceFail(msg: String) {
        hideLoading {
            CustomToast.error(msg)
        }
    }

    override fun onDestroy() {
        super.onDestroy()
        presenter.detachView()
    }
}

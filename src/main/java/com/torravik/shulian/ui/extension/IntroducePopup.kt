/*
 * Centered popup that serves as its own view for IntroducePresenter. On creation it attaches,
 * requests the description and renders the returned HTML in its WebView, showing a toast on
 * failure. The OK button only dismisses it, and destruction detaches the presenter.
 */
package com.torravik.shulian.ui.extension

import android.content.Context
import android.view.View
import com.torravik.shulian.R
import com.torravik.shulian.model.Invitation
import com.torravik.shulian.utils.CustomClickListener
import com.torravik.shulian.utils.CustomToast
import com.lxj.xpopup.core.CenterPopupView
import kotlinx.android.synthetic.main.popup_introduce.view.*

class IntroducePopup(mContext: Context) : CenterPopupView(mContext) ,IntroduceContact.View{

    private val presenter = IntroducePresenter()

    override fun onCreate() {
        super.onCreate()
        presenter.attachView(this)

        tv_ok.setOnClickListener(object :CustomClickListener{
            override fun onCustomClick(v: View) {
                dismiss()
            }
        })

        // Transparent background and consumed long presses, matching the WebView setup in
        // ApplyActivity.
        mWebView.setBackgroundColor(0)
        mWebView.setOnLongClickListener(View.OnLongClickListener { true })

        presenter.getIntroduce()

    }

    override fun getImplLayoutId(): Int {
        return R.layout.popup_introduce
    }

    override fun getIntroduceSuccess(data: Invitation) {
        mWebView.loadDataWithBaseURL(null, data.info.invitation_describe, "text/html", "UTF-8", null)
    }

    override fun getIntroduceFail(msg: String) {
        CustomToast.error(msg)
    }

    override fun showLoading() {

    }

    override fun hideLoading() {

    }

    override fun onDestroy() {
        super.onDestroy()
        // Pairs with the attachView call in onCreate.
        presenter.detachView()
    }
}

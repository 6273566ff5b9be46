/*
 * A centered popup that shows an announcement. The caller sets announce before the popup is
 * created; onCreate then fills in the title, loads the HTML content into the web view, and wires
 * the close icon to dismiss.
 */
package com.torravik.shulian.ui.main

import android.content.Context
import android.view.View

import com.torravik.shulian.R
import com.torravik.shulian.model.Announce
import com.torravik.shulian.utils.CustomClickListener
import com.lxj.xpopup.core.CenterPopupView
import kotlinx.android.synthetic.main.popup_announce.view.*

class AnnouncePopup(mContext: Context) : CenterPopupView(mContext) {

    var announce: Announce? = null

    override fun getImplLayoutId(): Int {
        return R.layout.popup_announce
    }

    override fun onCreate() {
        super.onCreate()
        iv_close.setOnClickListener(object : CustomClickListener {
            override fun onCustomClick(v: View) {
                dismiss()
            }
        })
        // If announce or its info is null, the title and web view keep their layout defaults.
        announce?.info?.let {
            tv_title.text = it.title
            // A color value of 0 is fully transparent, so the popup's own background shows through
            // the page.
            mWebView.setBackgroundColor(0)
            // Swallow long presses on the web content
            mWebView.setOnLongClickListener { true }
            mWebView.loadDataWithBaseURL(null, it.content, "text/html", "UTF-8", null)
        }
    }

}

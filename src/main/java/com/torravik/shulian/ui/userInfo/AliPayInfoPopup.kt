/*
 * Shows a centered dialog with the user's Alipay name and account, read once from App.userInfo
 * when the dialog is created, and closes it through tv_close.
 */
package com.torravik.shulian.ui.userInfo

import android.annotation.SuppressLint
import android.content.Context
import android.view.View
import android.widget.TextView

import com.torravik.shulian.App
import com.torravik.shulian.R
import com.torravik.shulian.utils.CustomClickListener
import com.lxj.xpopup.core.CenterPopupView
import com.ruffian.library.widget.RTextView

@SuppressLint("ViewConstructor")
class AliPayInfoPopup(mContext: Context) : CenterPopupView(mContext) {
    override fun getImplLayoutId() = R.layout.popup_alipay_info

    override fun onCreate() {
        super.onCreate()
        val name = findViewById<TextView>(R.id.tv_name)
        // A null anywhere along the safe-call chain gives the TextView null text, which shows as
        // empty rather than throwing.
        name.text = App.userInfo?.info?.alipayInfo?.full_name

        val account = findViewById<TextView>(R.id.tv_account)
        account.text = App.userInfo?.info?.alipayInfo?.account

        findViewById<RTextView>(R.id.tv_close).setOnClickListener(object : CustomClickListener {
            override fun onCustomClick(v: View) {
                dismiss()
            }
        })
    }
}

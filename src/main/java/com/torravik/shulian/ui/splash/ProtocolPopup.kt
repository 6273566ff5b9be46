/*
 * Shows a centered first-launch consent dialog: the body text, built with SpanUtils into one
 * TextView, carries two tappable titles that each open ShowContentActivity from the host activity.
 * The two buttons decide the outcome: tv_1 finishes the host activity, and tv_2 clears the
 * FIRST_INSTALL preference and closes only the dialog. The link and decline handlers cast the
 * popup's context to BaseActivity, so the popup must be created with one.
 */
package com.torravik.shulian.ui.splash

import android.annotation.SuppressLint
import android.content.Context
import android.os.Bundle
import android.view.View
import android.widget.TextView

import com.blankj.utilcode.util.ColorUtils
import com.blankj.utilcode.util.SpanUtils
import com.torravik.shulian.R
import com.torravik.shulian.base.BaseActivity
import com.torravik.shulian.ui.loginRegister.ShowContentActivity
import com.torravik.shulian.utils.CustomClickListener
import com.torravik.shulian.utils.SP
import com.lxj.xpopup.core.CenterPopupView

@SuppressLint("ViewConstructor")
class ProtocolPopup(mContext: Context) : CenterPopupView(mContext) {
    override fun getImplLayoutId() = R.layout.popup_protocol
    override fun onCreate() {
        super.onCreate()
        // Each setBackgroundColor and setClickSpan call applies to the segment appended just
        // before it, so only the two bracketed titles become links; create() ends the chain and
        // puts the built text into tv_content.
        SpanUtils.with(findViewById(R.id.tv_content))
            .append("请你务必审慎阅读、充分理解“用户协议”和“隐私政策”各条款。\n").append("你可阅读")
            .append("《用户协议》").setBackgroundColor(ColorUtils.getColor(R.color.colorWhite))
            .setClickSpan(ColorUtils.getColor(R.color.colorPrimary), false, {
                val activity = context as BaseActivity
                val bundle = Bundle()
                // The "type" value, 1 here and 2 for the second link, is the only difference
                // between the two launches.
                bundle.putInt("type", 1)
                activity.startActivity(ShowContentActivity::class.java, bundle)
            }).append("和").append("《隐私政策》")
            .setBackgroundColor(ColorUtils.getColor(R.color.colorWhite))
            .setClickSpan(ColorUtils.getColor(R.color.colorPrimary), false, {
                val activity = context as BaseActivity
                val bundle = Bundle()
                bundle.putInt("type", 2)
                activity.startActivity(ShowContentActivity::class.java, bundle)
            }).append("了解详细信息。如你同意，请点击“同意”开始接受我们的服务。").create()

        findViewById<TextView>(R.id.tv_1).setOnClickListener(object : CustomClickListener {
            override fun onCustomClick(v: View) {
                val activity = context as BaseActivity
                // Declining closes the whole splash screen without touching FIRST_INSTALL, so the
                // dialog appears again on the next launch.
                activity.finishAfterTransition()
            }
        })

        findViewById<TextView>(R.id.tv_2).setOnClickListener(object : CustomClickListener {
            override fun onCustomClick(v: View) {
                // Clearing the flag is what stops SplashActivity from showing this dialog on later
                // launches.
                SP.setBoolean(SP.Key.FIRST_INSTALL, false)
                dismiss()
            }
        })

    }
}

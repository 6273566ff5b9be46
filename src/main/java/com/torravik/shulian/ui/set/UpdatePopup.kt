/*
 * Centered dialog that describes a server-reported Version by showing its version string and its
 * HTML release notes. It then chooses between two buttons: a confirm button when the app is
 * already up to date, or an update button that opens download_url in an external viewer. The
 * caller must set version before the popup is created, because onCreate reads it to build the
 * content. With no version or no info, only the cancel button is wired.
 */
package com.torravik.shulian.ui.set

import android.content.Context
import android.content.Intent
import android.net.Uri
import android.view.View
import com.blankj.utilcode.util.AppUtils
import com.blankj.utilcode.util.ColorUtils
import com.blankj.utilcode.util.SpanUtils
import com.torravik.shulian.R
import com.torravik.shulian.model.Version
import com.torravik.shulian.utils.CustomClickListener
import com.lxj.xpopup.core.CenterPopupView
import kotlinx.android.synthetic.main.popup_update.view.*

class UpdatePopup(mContext: Context) : CenterPopupView(mContext) {
    var version: Version? = null

    override fun onCreate() {
        super.onCreate()

        tv_cancel.setOnClickListener(object : CustomClickListener {
            override fun onCustomClick(v: View) {
                dismiss()
            }
        })

        version?.let {
            val info = it.info
            info?.let {
                tv_version.text = "v${info.version_str}"
                mWebView.setBackgroundColor(0)
                mWebView.setOnLongClickListener {
                    true
                }
                mWebView.loadDataWithBaseURL(null, info.content, "text/html", "UTF-8", null)

                // Matching version codes mean the installed build is current, so this button only
                // closes the dialog.
                if (info.version_code == AppUtils.getAppVersionCode()) {
                    tv_description.text = "您所使用的已是最新版本"
                    tv_update.text = "确定"
                    tv_update.setOnClickListener(object : CustomClickListener {
                        override fun onCustomClick(v: View) {
                            dismiss()
                        }
                    })
                } else {
                    tv_update.setOnClickListener(object : CustomClickListener {
                        override fun onCustomClick(v: View) {
                            // An ACTION_VIEW intent carrying the URL lets the system choose an
                            // app, such as a browser, to handle the download.
                            context.startActivity(Intent().also {
                                it.action = Intent.ACTION_VIEW
                                it.data = Uri.parse(version?.info?.download_url)
                            })
                        }
                    })

                    // A value of 0 marks an optional update and keeps the cancel button visible.
                    // Any other value is treated as forced and hides cancel. SetActivity also
                    // turns off dismissal by outside touch and by the back button for this popup.
                    if (info.is_force_update == 0) {
                        SpanUtils.with(tv_description)
                            .append("发现新版本")
                            .append("（普通更新）")
                            .setForegroundColor(ColorUtils.getColor(R.color.colorFAF840))
                            .create()
                        tv_update.text = "更新"
                        tv_cancel.visibility = View.VISIBLE
                    } else {
                        SpanUtils.with(tv_description)
                            .append("发现新版本")
                            .append("（重要更新）")
                            .setForegroundColor(ColorUtils.getColor(R.color.colorFF0006))
                            .create()
                        tv_update.text = "立即更新"
                        tv_cancel.visibility = View.GONE
                    }
                }
            }
        }
    }

    override fun getImplLayoutId(): Int {
        return R.layout.popup_update
    }
}

/*
 * A centered hint popup with two actions: the view button runs the listener the caller supplied,
 * and cancel dismisses the popup.
 */
package com.torravik.shulian.ui.main

import android.content.Context
import android.view.View

import com.torravik.shulian.R
import com.torravik.shulian.utils.CustomClickListener
import com.lxj.xpopup.core.CenterPopupView
import kotlinx.android.synthetic.main.popup_bind_hint.view.*

class BindHintPopup(mContext: Context) : CenterPopupView(mContext) {

    // Read only in onCreate, so it must be set before the popup is shown; if it is null, the view
    // button does nothing.
    var click: CustomClickListener? = null

    override fun getImplLayoutId(): Int {
        return R.layout.popup_bind_hint
    }

    override fun onCreate() {
        super.onCreate()
        tv_view.setOnClickListener(click)
        tv_cancel.setOnClickListener(object : CustomClickListener {
            override fun onCustomClick(v: View) {
                dismiss()
            }
        })
    }

}

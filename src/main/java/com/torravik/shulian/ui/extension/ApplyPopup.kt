/*
 * Centered XPopup dialog whose two buttons run handlers supplied by the caller.
 */
package com.torravik.shulian.ui.extension

import android.content.Context
import com.torravik.shulian.R
import com.torravik.shulian.utils.CustomClickListener
import com.lxj.xpopup.core.CenterPopupView
import kotlinx.android.synthetic.main.popup_apply.view.*

class ApplyPopup(mContext: Context) : CenterPopupView(mContext) {

    var click: CustomClickListener? = null
    var cancelClick: CustomClickListener? = null

    override fun onCreate() {
        super.onCreate()

        // The listeners are read only here, so they must be set before the popup is created; a
        // null one leaves its button without a handler.
        tv_view.setOnClickListener(click)
        tv_cancel.setOnClickListener(cancelClick)
    }

    override fun getImplLayoutId(): Int {
        return R.layout.popup_apply
    }
}

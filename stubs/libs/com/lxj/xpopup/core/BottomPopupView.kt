// Stand-in for the XPopup library (not served): a full-width popup at the bottom of the activity.
package com.lxj.xpopup.core

import android.content.Context
import android.view.Gravity

open class BottomPopupView(context: Context) : BasePopupView(context) {
    protected val bottomPopupContainer: PopupContainer get() = container

    override fun containerParams() = LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT, Gravity.BOTTOM)
}

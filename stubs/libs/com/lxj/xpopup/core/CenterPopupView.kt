// Stand-in for the XPopup library (not served): a popup centred over the activity.
package com.lxj.xpopup.core

import android.content.Context

open class CenterPopupView(context: Context) : BasePopupView(context) {
    /** By default the content is at most 80% of the window width. */
    override fun getMaxWidth(): Int = (resources.displayMetrics.widthPixels * 0.8f).toInt()
}

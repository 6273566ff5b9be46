// Stand-in for the XPopup library (not served): the popup builder, written from the app's calls.
package com.lxj.xpopup

import android.content.Context
import android.widget.ImageView
import com.lxj.xpopup.core.BasePopupView
import com.lxj.xpopup.core.ConfirmPopupView
import com.lxj.xpopup.core.ImageViewerPopupView
import com.lxj.xpopup.core.PopupInfo
import com.lxj.xpopup.interfaces.OnConfirmListener
import com.lxj.xpopup.interfaces.XPopupImageLoader

class XPopup private constructor() {

    /** Collects the options, then hands them to the popup that a terminal call returns. */
    class Builder(private val context: Context) {
        private val info = PopupInfo()

        fun hasBlurBg(value: Boolean) = apply { info.hasBlurBg = value }
        fun dismissOnTouchOutside(value: Boolean) = apply { info.dismissOnTouchOutside = value }
        fun dismissOnBackPressed(value: Boolean) = apply { info.dismissOnBackPressed = value }
        fun autoFocusEditText(value: Boolean) = apply { info.autoFocusEditText = value }

        fun asCustom(popup: BasePopupView): BasePopupView = popup.also { it.info = info }

        fun asConfirm(title: CharSequence, content: CharSequence, listener: OnConfirmListener): ConfirmPopupView =
            ConfirmPopupView(context, title, content, listener).also { it.info = info }

        fun asImageViewer(src: ImageView, url: Any?, loader: XPopupImageLoader): ImageViewerPopupView =
            ImageViewerPopupView(context, src, url, loader).also { it.info = info }
    }
}

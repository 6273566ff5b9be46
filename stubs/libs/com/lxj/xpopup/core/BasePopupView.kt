// Stand-in for the XPopup library (not served): the popup base view, written from the app's calls.
// A popup is a full-size overlay added to the Activity's android.R.id.content; its layout goes
// into a content container placed by the subclass (centre, bottom or full size).
package com.lxj.xpopup.core

import android.app.Activity
import android.content.Context
import android.content.ContextWrapper
import android.view.Gravity
import android.view.KeyEvent
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.EditText
import android.widget.FrameLayout
import androidx.activity.ComponentActivity
import androidx.activity.OnBackPressedCallback
import com.blankj.utilcode.util.KeyboardUtils

/** Options set through XPopup.Builder. */
internal class PopupInfo {
    var hasBlurBg = false
    var dismissOnTouchOutside = true
    var dismissOnBackPressed = true
    var autoFocusEditText = true
}

/** Holds a popup's content; clicks inside it never reach the dimmed overlay. */
class PopupContainer(context: Context) : FrameLayout(context) {
    internal var maxWidth = 0

    init {
        isClickable = true
    }

    /** Shows the content (it is visible from the start; kept for callers that open it late). */
    fun open() {
        visibility = View.VISIBLE
        requestLayout()
    }

    override fun onMeasure(widthMeasureSpec: Int, heightMeasureSpec: Int) {
        val size = MeasureSpec.getSize(widthMeasureSpec)
        val limited = maxWidth > 0 && (maxWidth < size || MeasureSpec.getMode(widthMeasureSpec) == MeasureSpec.UNSPECIFIED)
        super.onMeasure(if (limited) MeasureSpec.makeMeasureSpec(maxWidth, MeasureSpec.AT_MOST) else widthMeasureSpec, heightMeasureSpec)
    }
}

open class BasePopupView(context: Context) : FrameLayout(context) {
    internal var info = PopupInfo()
    internal val container = PopupContainer(context)
    private var created = false
    private var backCallback: OnBackPressedCallback? = null

    val isShow: Boolean get() = parent != null

    init {
        addView(container)
        setOnClickListener { if (info.dismissOnTouchOutside) dismiss() }
    }

    protected open fun getImplLayoutId(): Int = 0

    protected open fun onCreate() {}

    open fun onDestroy() {}

    /** Widest the content may be, in px; 0 means no limit. */
    protected open fun getMaxWidth(): Int = 0

    /** Where the content container sits inside the overlay. */
    internal open fun containerParams() = LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT, Gravity.CENTER)

    internal open fun dimColor() = if (info.hasBlurBg) 0x99000000.toInt() else 0x66000000

    open fun show(): BasePopupView {
        if (isShow) return this
        val activity = findActivity(context) ?: return this
        val root = activity.findViewById<ViewGroup>(android.R.id.content) ?: return this
        if (!created) {
            created = true
            if (getImplLayoutId() != 0) LayoutInflater.from(context).inflate(getImplLayoutId(), container, true)
            onCreate()
        }
        container.maxWidth = getMaxWidth()
        container.layoutParams = containerParams()
        setBackgroundColor(dimColor())
        root.addView(this, LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT))
        if (activity is ComponentActivity) {
            backCallback = object : OnBackPressedCallback(true) {
                override fun handleOnBackPressed() = onBack()
            }.also { activity.onBackPressedDispatcher.addCallback(it) }
        }
        // Focus lets the Back key reach dispatchKeyEvent, also where the activity eats onKeyDown.
        isFocusableInTouchMode = true
        val edit = if (info.autoFocusEditText) firstEditText(container) else null
        if (edit != null) {
            edit.requestFocus()
            KeyboardUtils.showSoftInput(edit)
        } else {
            requestFocus()
        }
        return this
    }

    open fun dismiss() {
        if (!isShow) return
        backCallback?.remove()
        backCallback = null
        KeyboardUtils.hideSoftInput(this)
        (parent as ViewGroup).removeView(this)
        onDestroy()
    }

    override fun dispatchKeyEvent(event: KeyEvent): Boolean {
        if (event.keyCode != KeyEvent.KEYCODE_BACK) return super.dispatchKeyEvent(event)
        if (event.action == KeyEvent.ACTION_UP && !event.isCanceled) onBack()
        return true
    }

    private fun onBack() {
        if (info.dismissOnBackPressed) dismiss()
    }

    private fun firstEditText(view: View): EditText? = when (view) {
        is EditText -> view.takeIf { it.isShown }
        is ViewGroup -> (0 until view.childCount).firstNotNullOfOrNull { firstEditText(view.getChildAt(it)) }
        else -> null
    }

    private tailrec fun findActivity(c: Context?): Activity? = when (c) {
        is Activity -> c
        is ContextWrapper -> findActivity(c.baseContext)
        else -> null
    }
}

// Stand-in for the Android-PickerView library (not served): the bottom dialog both pickers share,
// a bar with 取消, the title and 确定 above the picker's own content.
package com.bigkoo.pickerview.view

import android.app.Dialog
import android.content.Context
import android.graphics.Color
import android.view.Gravity
import android.view.View
import android.view.ViewGroup.LayoutParams.MATCH_PARENT
import android.view.ViewGroup.LayoutParams.WRAP_CONTENT
import android.view.Window
import android.widget.LinearLayout
import android.widget.TextView

internal class PickerStyle(val title: String, val submitColor: Int, val cancelColor: Int, val titleColor: Int) {
    companion object {
        val DEFAULT_SUBMIT = Color.parseColor("#057DFF")
        val DEFAULT_CANCEL = Color.parseColor("#808080")
        val DEFAULT_TITLE = Color.BLACK
    }
}

/** Shows [content] in a bottom dialog; 确定 dismisses it and runs [onSubmit], 取消 only dismisses. */
internal fun showPickerDialog(context: Context, style: PickerStyle, content: View, onSubmit: () -> Unit): Dialog {
    val dialog = Dialog(context)
    val pad = (12 * context.resources.displayMetrics.density).toInt()
    fun label(text: String, color: Int, weight: Float = 0f) = TextView(context).apply {
        this.text = text
        textSize = 16f
        setTextColor(color)
        gravity = Gravity.CENTER
        setPadding(pad, pad, pad, pad)
        layoutParams = LinearLayout.LayoutParams(if (weight > 0) 0 else WRAP_CONTENT, WRAP_CONTENT, weight)
    }
    val bar = LinearLayout(context).apply {
        orientation = LinearLayout.HORIZONTAL
        addView(label("取消", style.cancelColor).apply { setOnClickListener { dialog.dismiss() } })
        addView(label(style.title, style.titleColor, 1f))
        // 确定 dismisses the dialog before it calls onSubmit, so the callback runs with the picker
        // already closed. The library's pickers call their select listener first and dismiss
        // afterwards.
        addView(label("确定", style.submitColor).apply { setOnClickListener { dialog.dismiss(); onSubmit() } })
    }
    val root = LinearLayout(context).apply {
        orientation = LinearLayout.VERTICAL
        setBackgroundColor(Color.WHITE)
        addView(bar, MATCH_PARENT, WRAP_CONTENT)
        addView(content, MATCH_PARENT, WRAP_CONTENT)
    }
    dialog.requestWindowFeature(Window.FEATURE_NO_TITLE)
    dialog.setContentView(root)
    dialog.show()
    dialog.window?.apply {
        setGravity(Gravity.BOTTOM)
        setLayout(MATCH_PARENT, WRAP_CONTENT)
    }
    return dialog
}

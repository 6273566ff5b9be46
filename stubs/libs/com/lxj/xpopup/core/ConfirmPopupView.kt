// Stand-in for the XPopup library (not served): the confirm dialog (title, content, 取消 and 确定),
// built in code.
package com.lxj.xpopup.core

import android.content.Context
import android.graphics.Color
import android.graphics.Typeface
import android.graphics.drawable.GradientDrawable
import android.view.Gravity
import android.widget.LinearLayout
import android.widget.TextView
import com.lxj.xpopup.interfaces.OnConfirmListener

class ConfirmPopupView(
    context: Context,
    title: CharSequence,
    content: CharSequence,
    private val listener: OnConfirmListener?
) : CenterPopupView(context) {

    init {
        val dp = resources.displayMetrics.density
        val pad = (20 * dp).toInt()
        fun text(s: CharSequence, sizeSp: Float, color: Int) = TextView(context).apply {
            text = s
            textSize = sizeSp
            setTextColor(color)
            gravity = Gravity.CENTER
        }
        val buttons = LinearLayout(context).apply {
            setPadding(0, pad, 0, 0)
            addView(text("取消", 16f, Color.GRAY).apply { setOnClickListener { dismiss() } },
                LinearLayout.LayoutParams(0, (44 * dp).toInt(), 1f))
            addView(text("确定", 16f, 0xFFFF6A00.toInt()).apply {
                setOnClickListener { listener?.onConfirm(); dismiss() }
            }, LinearLayout.LayoutParams(0, (44 * dp).toInt(), 1f))
        }
        val box = LinearLayout(context).apply {
            orientation = LinearLayout.VERTICAL
            setPadding(pad, pad, pad, pad / 2)
            background = GradientDrawable().apply { setColor(Color.WHITE); cornerRadius = 12 * dp }
            // The title view is always added, even for an empty title, unlike XPopup, which hides
            // its title view when the title is empty.
            addView(text(title, 17f, Color.BLACK).apply { setTypeface(typeface, Typeface.BOLD) })
            addView(text(content, 15f, 0xFF666666.toInt()).apply { setPadding(0, pad / 2, 0, 0) })
            addView(buttons)
        }
        container.addView(box, LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT))
    }
}

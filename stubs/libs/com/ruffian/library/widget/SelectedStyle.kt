// Stand-in for the RWidgetHelper library (not served): the selected-state look shared by the R*
// views. Selected: a rounded accent border on a light accent fill; otherwise the view's own XML
// background, or a light grey rounded border when it has none.
package com.ruffian.library.widget

import android.content.res.ColorStateList
import android.graphics.drawable.Drawable
import android.graphics.drawable.GradientDrawable
import android.graphics.drawable.StateListDrawable
import android.util.TypedValue
import android.view.View
import android.widget.TextView

internal object SelectedStyle {
    private const val FALLBACK_ACCENT = 0xFFFF6A00.toInt()

    fun accent(view: View): Int {
        val value = TypedValue()
        val found = view.context.theme.resolveAttribute(androidx.appcompat.R.attr.colorAccent, value, true)
        return if (found && value.type in TypedValue.TYPE_FIRST_COLOR_INT..TypedValue.TYPE_LAST_COLOR_INT) value.data
        else FALLBACK_ACCENT
    }

    private fun rounded(view: View, stroke: Int, fill: Int): Drawable {
        val dp = view.resources.displayMetrics.density
        return GradientDrawable().apply {
            cornerRadius = 6 * dp
            setColor(fill)
            setStroke(dp.toInt().coerceAtLeast(1), stroke)
        }
    }

    /** Gives [view] a background that follows its selected state. */
    fun applyBackground(view: View) {
        val accent = accent(view)
        val pad = intArrayOf(view.paddingLeft, view.paddingTop, view.paddingRight, view.paddingBottom)
        view.background = StateListDrawable().apply {
            addState(intArrayOf(android.R.attr.state_selected), rounded(view, accent, accent and 0x00FFFFFF or 0x1A000000))
            addState(intArrayOf(), view.background ?: rounded(view, 0xFFDDDDDD.toInt(), 0xFFF5F5F5.toInt()))
        }
        view.setPadding(pad[0], pad[1], pad[2], pad[3]) // keep the XML padding over the drawable's
    }

    /** Makes the text of [view] the accent colour while selected. */
    fun applyTextColor(view: TextView) {
        val states = arrayOf(intArrayOf(android.R.attr.state_selected), intArrayOf())
        view.setTextColor(ColorStateList(states, intArrayOf(accent(view), view.textColors.defaultColor)))
    }
}

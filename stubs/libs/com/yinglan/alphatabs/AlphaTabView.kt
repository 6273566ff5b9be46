// Stand-in for the AlphaTabsIndicator library (not served): one tab, a TextView shown in the
// accent colour and bold while selected. No custom XML attributes.
package com.yinglan.alphatabs

import android.content.Context
import android.content.res.ColorStateList
import android.util.AttributeSet
import android.util.TypedValue
import android.widget.TextView

class AlphaTabView(context: Context, attrs: AttributeSet?) : TextView(context, attrs) {
    init {
        val value = TypedValue()
        val accent = if (context.theme.resolveAttribute(androidx.appcompat.R.attr.colorAccent, value, true) &&
            value.type in TypedValue.TYPE_FIRST_COLOR_INT..TypedValue.TYPE_LAST_COLOR_INT) value.data
        else 0xFFFF6A00.toInt()
        val states = arrayOf(intArrayOf(android.R.attr.state_selected), intArrayOf())
        setTextColor(ColorStateList(states, intArrayOf(accent, textColors.defaultColor)))
    }

    override fun setSelected(selected: Boolean) {
        super.setSelected(selected)
        paint.isFakeBoldText = selected
        invalidate()
    }
}

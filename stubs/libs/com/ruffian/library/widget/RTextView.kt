// Stand-in for the RWidgetHelper library (not served): a TextView whose selected state shows
// (accent border, fill and text when selected). No custom XML attributes.
package com.ruffian.library.widget

import android.content.Context
import android.util.AttributeSet
import android.widget.TextView

class RTextView(context: Context, attrs: AttributeSet?) : TextView(context, attrs) {
    init {
        SelectedStyle.applyBackground(this)
        SelectedStyle.applyTextColor(this)
    }
}

// Stand-in for the RWidgetHelper library (not served): a ConstraintLayout whose selected state
// shows (accent border and fill when selected). No custom XML attributes.
package com.ruffian.library.widget

import android.content.Context
import android.util.AttributeSet
import androidx.constraintlayout.widget.ConstraintLayout

class RConstraintLayout(context: Context, attrs: AttributeSet?) : ConstraintLayout(context, attrs) {
    init {
        SelectedStyle.applyBackground(this)
    }
}

// Stand-in for the RWidgetHelper library (not served): a plain CheckBox.
package com.ruffian.library.widget

import android.content.Context
import android.util.AttributeSet
import android.widget.CheckBox

class RCheckBox(context: Context, attrs: AttributeSet?) : CheckBox(context, attrs)

// Stand-in for the RWidgetHelper library (not served): a plain EditText.
package com.ruffian.library.widget

import android.content.Context
import android.util.AttributeSet
import android.widget.EditText

class REditText(context: Context, attrs: AttributeSet?) : EditText(context, attrs)

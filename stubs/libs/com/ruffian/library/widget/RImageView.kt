// Stand-in for the RWidgetHelper library (not served): a plain ImageView.
package com.ruffian.library.widget

import android.content.Context
import android.util.AttributeSet
import android.widget.ImageView

class RImageView(context: Context, attrs: AttributeSet?) : ImageView(context, attrs)

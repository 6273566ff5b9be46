// Stand-in for the Android-PickerView library (not served): builds the day picker with its
// allowed range, a title and the bar's colours.
package com.bigkoo.pickerview.builder

import android.content.Context
import com.bigkoo.pickerview.listener.OnTimeSelectListener
import com.bigkoo.pickerview.view.PickerStyle
import com.bigkoo.pickerview.view.TimePickerView
import java.util.Calendar

/**
 * Unlike the library's builder, this one has no setType, setDate or setLabel.
 */
class TimePickerBuilder(private val context: Context, private val listener: OnTimeSelectListener) {
    private var title = ""
    private var submitColor = PickerStyle.DEFAULT_SUBMIT
    private var cancelColor = PickerStyle.DEFAULT_CANCEL
    private var titleColor = PickerStyle.DEFAULT_TITLE
    private var start: Calendar? = null
    private var end: Calendar? = null

    fun setTitleText(text: String) = apply { title = text }
    fun setRangDate(start: Calendar?, end: Calendar?) = apply { this.start = start; this.end = end }
    fun setSubmitColor(color: Int) = apply { submitColor = color }
    fun setCancelColor(color: Int) = apply { cancelColor = color }
    fun setTitleColor(color: Int) = apply { titleColor = color }

    fun build() = TimePickerView(context, listener, PickerStyle(title, submitColor, cancelColor, titleColor), start, end)
}

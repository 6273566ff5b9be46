// Stand-in for the Android-PickerView library (not served): builds the three-column options
// picker with a title and the bar's colours.
package com.bigkoo.pickerview.builder

import android.content.Context
import com.bigkoo.pickerview.listener.OnOptionsSelectListener
import com.bigkoo.pickerview.view.OptionsPickerView
import com.bigkoo.pickerview.view.PickerStyle

class OptionsPickerBuilder(private val context: Context, private val listener: OnOptionsSelectListener) {
    private var title = ""
    private var submitColor = PickerStyle.DEFAULT_SUBMIT
    private var cancelColor = PickerStyle.DEFAULT_CANCEL
    private var titleColor = PickerStyle.DEFAULT_TITLE

    fun setTitleText(text: String) = apply { title = text }
    fun setSubmitColor(color: Int) = apply { submitColor = color }
    fun setCancelColor(color: Int) = apply { cancelColor = color }
    fun setTitleColor(color: Int) = apply { titleColor = color }

    fun <T> build() = OptionsPickerView<T>(context, listener, PickerStyle(title, submitColor, cancelColor, titleColor))
}

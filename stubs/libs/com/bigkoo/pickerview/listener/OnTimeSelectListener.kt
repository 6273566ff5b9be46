// Stand-in for the Android-PickerView library (not served): what the time picker reports on 确定:
// the picked day and the View that was given to show().
package com.bigkoo.pickerview.listener

import android.view.View
import java.util.Date

fun interface OnTimeSelectListener {
    fun onTimeSelect(date: Date, v: View?)
}

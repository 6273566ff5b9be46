// Stand-in for the Android-PickerView library (not served): a day picker (android DatePicker)
// limited to the builder's range, opening on setDate's day; 确定 reports that day at 00:00 and the
// View given to show().
package com.bigkoo.pickerview.view

import android.content.Context
import android.view.View
import android.widget.DatePicker
import com.bigkoo.pickerview.listener.OnTimeSelectListener
import java.util.Calendar

class TimePickerView internal constructor(
    private val context: Context,
    private val listener: OnTimeSelectListener,
    private val style: PickerStyle,
    private val start: Calendar?,
    private val end: Calendar?
) {
    private var date: Calendar = Calendar.getInstance()

    fun setDate(date: Calendar) {
        this.date = date.clone() as Calendar
    }

    fun show(v: View) {
        val picker = DatePicker(context, null, 0, android.R.style.Widget_DatePicker).apply {
            calendarViewShown = false
            start?.let { minDate = it.timeInMillis }
            end?.let { maxDate = it.timeInMillis }
            var millis = date.timeInMillis
            start?.let { millis = maxOf(millis, it.timeInMillis) }
            end?.let { millis = minOf(millis, it.timeInMillis) }
            val initial = Calendar.getInstance().apply { timeInMillis = millis }
            updateDate(initial.get(Calendar.YEAR), initial.get(Calendar.MONTH), initial.get(Calendar.DAY_OF_MONTH))
        }
        showPickerDialog(context, style, picker) {
            val picked = Calendar.getInstance().apply {
                clear()
                set(picker.year, picker.month, picker.dayOfMonth)
            }
            date = picked
            listener.onTimeSelect(picked.time, v)
        }
    }
}

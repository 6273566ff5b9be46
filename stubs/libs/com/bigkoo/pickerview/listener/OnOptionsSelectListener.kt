// Stand-in for the Android-PickerView library (not served): what the options picker reports on
// 确定: the index picked in each of the three columns.
package com.bigkoo.pickerview.listener

import android.view.View

fun interface OnOptionsSelectListener {
    fun onOptionsSelect(options1: Int, options2: Int, options3: Int, v: View?)
}

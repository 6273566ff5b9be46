// Stand-in for the Android-PickerView library (not served): a three-column linked options picker
// made of NumberPickers. Items show by toString(); changing a column refills the columns after it.
package com.bigkoo.pickerview.view

import android.content.Context
import android.view.View
import android.view.ViewGroup
import android.widget.LinearLayout
import android.widget.NumberPicker
import com.bigkoo.pickerview.listener.OnOptionsSelectListener

class OptionsPickerView<T> internal constructor(
    private val context: Context,
    private val listener: OnOptionsSelectListener,
    private val style: PickerStyle
) {
    private var options1: List<T> = emptyList()
    private var options2: List<List<T>> = emptyList()
    private var options3: List<List<List<T>>> = emptyList()
    private val selected = IntArray(3)

    fun setPicker(options1: List<T>, options2: List<List<T>>, options3: List<List<List<T>>>) {
        this.options1 = options1
        this.options2 = options2
        this.options3 = options3
        selected.fill(0)
    }

    fun show() {
        val current = selected.copyOf()
        val columns = List(3) {
            NumberPicker(context).apply {
                descendantFocusability = ViewGroup.FOCUS_BLOCK_DESCENDANTS
                wrapSelectorWheel = false
                layoutParams = LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1f)
            }
        }
        fun items(column: Int): List<T> = when (column) {
            0 -> options1
            1 -> options2.getOrNull(current[0]).orEmpty()
            else -> options3.getOrNull(current[0])?.getOrNull(current[1]).orEmpty()
        }
        fun fill(column: Int) {
            val items = items(column)
            columns[column].apply {
                displayedValues = null
                minValue = 0
                maxValue = maxOf(items.size - 1, 0)
                // Items show only by toString() here; the library first uses getPickerViewText()
                // for items implementing IPickerViewData.
                displayedValues = if (items.isEmpty()) arrayOf("") else items.map { it.toString() }.toTypedArray()
                current[column] = current[column].coerceIn(0, maxValue)
                value = current[column]
                visibility = when {
                    column == 1 && options2.isEmpty() || column == 2 && options3.isEmpty() -> View.GONE
                    items.isEmpty() -> View.INVISIBLE
                    else -> View.VISIBLE
                }
            }
        }
        columns.forEachIndexed { column, picker ->
            fill(column)
            picker.setOnValueChangedListener { _, _, value ->
                current[column] = value
                for (next in column + 1..2) {
                    current[next] = 0
                    fill(next)
                }
            }
        }
        val row = LinearLayout(context).apply { columns.forEach { addView(it) } }
        showPickerDialog(context, style, row) {
            current.copyInto(selected)
            // v is always null here; the library passes the View given to show(View), which this
            // stub lacks.
            listener.onOptionsSelect(current[0], current[1], current[2], null)
        }
    }
}

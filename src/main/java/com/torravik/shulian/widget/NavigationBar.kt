/*
 * Builds a custom title bar from XML attributes: the constructor inflates a layout with left,
 * title and right texts, reads height, immerse mode, background, text colour, labels and icons
 * from the styled attributes, then recycles them. After that, the public setters change texts and
 * click listeners at runtime.
 */
package com.torravik.shulian.widget

import android.content.Context
import android.content.res.Resources
import android.graphics.Color
import android.util.AttributeSet
import android.view.LayoutInflater
import android.view.View
import android.widget.RelativeLayout
import com.torravik.shulian.R
import kotlinx.android.synthetic.main.navigation_bar.view.*

class NavigationBar(context: Context, attrs: AttributeSet) : RelativeLayout(context, attrs) {
    init {
        LayoutInflater.from(context).inflate(R.layout.navigation_bar, this, true)
        val navigation = context.obtainStyledAttributes(attrs, R.styleable.NavigationBar)
        //高度
        val contentHeight =
            navigation.getDimension(R.styleable.NavigationBar_content_height, dp2px(45f).toFloat())
        val contentParams = navigation_content.layoutParams
        //是否状态栏适配
        if (navigation.getBoolean(R.styleable.NavigationBar_immerse, true)) {
            //沉浸式开启状态
            contentParams.height = (contentHeight + this.statusBarHeight).toInt()
            navigation_content.setPadding(0, this.statusBarHeight, 0, 0)
        } else {
            contentParams.height = contentHeight.toInt()
        }
        navigation_content.layoutParams = contentParams
        navigation_content.setBackgroundResource(
            navigation.getResourceId(
                R.styleable.NavigationBar_background_color, android.R.color.black
            )
        )
        //标题
        navigation_title.text = getString(navigation.getString(R.styleable.NavigationBar_title_text), "")
        navigation_title.setTextColor(
            navigation.getColor(
                R.styleable.NavigationBar_text_color,
                Color.WHITE
            )
        )
        //返回
        navigation_left.text = getString(navigation.getString(R.styleable.NavigationBar_left_text), "")
        navigation_left.setTextColor(
            navigation.getColor(
                R.styleable.NavigationBar_text_color,
                Color.WHITE
            )
        )
        // A resource id of 0 leaves no icon; the icon sits to the left of the text.
        navigation_left.setCompoundDrawablesWithIntrinsicBounds(
            navigation.getResourceId(R.styleable.NavigationBar_left_icon, 0), 0, 0, 0
        )
        //右
        navigation_right.text =
            getString(navigation.getString(R.styleable.NavigationBar_right_text), "")
        navigation_right.setTextColor(
            navigation.getColor(
                R.styleable.NavigationBar_text_color,
                Color.WHITE
            )
        )
        navigation_right.setCompoundDrawablesWithIntrinsicBounds(
            navigation.getResourceId(R.styleable.NavigationBar_right_icon, 0), 0, 0, 0
        )
        // The TypedArray has to be recycled once all attributes are read, so this comes after
        // every get call.
        navigation.recycle()
    }

    private fun getString(value: String?, defValue: String): String {
        // Treats a missing or empty attribute string as defValue.
        return if (value == null || value.isEmpty()) defValue else value
    }

    /**
     * 状态栏高度
     */
    private val statusBarHeight: Int
        get() {
            // Looks up the platform's status_bar_height dimension by name and returns it in
            // pixels.
            val resourceId: Int =
                this.resources.getIdentifier("status_bar_height", "dimen", "android")
            return this.resources.getDimensionPixelSize(resourceId)
        }

    private fun dp2px(dpValue: Float): Int {
        // Uses the system density rather than this view's resources; adding 0.5 rounds to the
        // nearest pixel.
        val scale: Float = Resources.getSystem().displayMetrics.density
        return (dpValue * scale + 0.5f).toInt()
    }

    fun setOnLeftClickListener(listener: View.OnClickListener) {
        navigation_left.setOnClickListener(listener)
    }

    fun setOnRightClickListener(listener: View.OnClickListener) {
        navigation_right.setOnClickListener(listener)
    }

    fun setTitle(title:String){
        navigation_title.text = title
    }

    fun setRightText(text:String) {
        navigation_right.text = text
    }
}

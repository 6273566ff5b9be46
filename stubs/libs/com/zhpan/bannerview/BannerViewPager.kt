// Stand-in for the BannerViewPager library (not served): a FrameLayout hosting a ViewPager2 that
// pages through the list given to create(). No auto-play, no indicator, no looping.
package com.zhpan.bannerview

import android.content.Context
import android.util.AttributeSet
import android.widget.FrameLayout
import androidx.lifecycle.Lifecycle
import androidx.viewpager2.widget.ViewPager2

class BannerViewPager<T>(context: Context, attrs: AttributeSet?) : FrameLayout(context, attrs) {
    private val pager = ViewPager2(context)
    private var adapter: BaseBannerAdapter<T>? = null

    init {
        addView(pager, LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT))
    }

    /** A banner takes all the width it is offered: its pages must fill the pager, never shrink to their pictures. */
    override fun onMeasure(widthMeasureSpec: Int, heightMeasureSpec: Int) {
        val width = MeasureSpec.getSize(widthMeasureSpec)
        val exact = if (MeasureSpec.getMode(widthMeasureSpec) == MeasureSpec.AT_MOST) MeasureSpec.makeMeasureSpec(width, MeasureSpec.EXACTLY) else widthMeasureSpec
        super.onMeasure(exact, heightMeasureSpec)
    }

    var currentItem: Int
        get() = pager.currentItem
        set(value) {
            pager.currentItem = value
        }

    fun setAdapter(adapter: BaseBannerAdapter<T>): BannerViewPager<T> = apply {
        this.adapter = adapter
        pager.adapter = adapter
    }

    /** Accepted for the callers; with no auto-play there is nothing to pause or resume. */
    fun setLifecycleRegistry(lifecycle: Lifecycle): BannerViewPager<T> = this

    /** Shows [data], one page per item, from the first page. */
    fun create(data: List<T>) {
        adapter?.setData(data)
        pager.setCurrentItem(0, false)
    }

    fun registerOnPageChangeCallback(callback: ViewPager2.OnPageChangeCallback) =
        pager.registerOnPageChangeCallback(callback)
}

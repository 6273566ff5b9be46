// Stand-in for the AlphaTabsIndicator library (not served): a horizontal tab bar whose children
// are the tabs. Tapping child i shows page i of the ViewPager; a page change selects its tab.
package com.yinglan.alphatabs

import android.content.Context
import android.util.AttributeSet
import android.view.View
import android.widget.LinearLayout
import androidx.viewpager.widget.ViewPager

class AlphaTabsIndicator(context: Context, attrs: AttributeSet?) : LinearLayout(context, attrs) {
    private var pager: ViewPager? = null

    init {
        orientation = HORIZONTAL
    }

    fun setViewPager(viewPager: ViewPager) {
        pager = viewPager
        viewPager.addOnPageChangeListener(object : ViewPager.SimpleOnPageChangeListener() {
            override fun onPageSelected(position: Int) = select(position)
        })
        select(viewPager.currentItem)
    }

    override fun onViewAdded(child: View) {
        super.onViewAdded(child)
        child.setOnClickListener { tab ->
            val i = indexOfChild(tab)
            val p = pager
            if (p != null) p.setCurrentItem(i, false) else select(i)
        }
    }

    private fun select(position: Int) {
        for (i in 0 until childCount) getChildAt(i).isSelected = i == position
    }
}

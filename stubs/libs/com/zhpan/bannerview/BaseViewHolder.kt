// Stand-in for the BannerViewPager library (not served): the page view holder given to bindData.
package com.zhpan.bannerview

import android.view.View
import android.widget.ImageView
import androidx.recyclerview.widget.RecyclerView

class BaseViewHolder<T>(itemView: View) : RecyclerView.ViewHolder(itemView) {
    fun setImageResource(viewId: Int, resId: Int) {
        itemView.findViewById<ImageView>(viewId).setImageResource(resId)
    }
}

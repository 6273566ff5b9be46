/*
 * Binds category items into cells of equal width. setSize splits the usable screen width by a
 * count, and bindData applies that width, the icon, the name and a checked highlight to each item.
 * width starts at 0, so setSize must be called before items are bound.
 */
package com.torravik.shulian.ui.main

import android.content.Context
import android.view.View
import android.widget.ImageView

import androidx.constraintlayout.widget.ConstraintLayout

import com.blankj.utilcode.util.ColorUtils
import com.blankj.utilcode.util.ScreenUtils
import com.blankj.utilcode.util.SizeUtils
import com.bumptech.glide.Glide
import com.torravik.shulian.App
import com.torravik.shulian.R
import com.torravik.shulian.base.BaseAdapter
import com.torravik.shulian.model.CateGory

class CateGoryAdapter(context: Context, data: ArrayList<CateGory.Bean>, layoutId: Int) :
        BaseAdapter<CateGory.Bean>(context, data, layoutId) {

    private var width = 0

    override fun bindData(holder: ViewHolder, data: CateGory.Bean, position: Int) {
        holder.getView<ConstraintLayout>(R.id.list_item).layoutParams =
                ConstraintLayout.LayoutParams(width, ConstraintLayout.LayoutParams.WRAP_CONTENT)
        // Id 0 shows a bundled icon rather than a server image loaded through App.getPath.
        if (data.id == 0) {
            Glide.with(mContext).load(R.mipmap.all_cate)
                    .into(holder.getView<ImageView>(R.id.resource))
        } else {
            Glide.with(mContext).load(App.getPath(data.icon))
                    .into(holder.getView<ImageView>(R.id.resource))
        }
        holder.setText(R.id.name, data.name)
        // Both branches set the color and the underline visibility, so a holder that was bound
        // before never keeps the previous item's highlight.
        if (data.checked) {
            holder.setTextColor(R.id.name, ColorUtils.getColor(R.color.colorPrimary))
            holder.setVisibility(R.id.line, View.VISIBLE)
        } else {
            holder.setTextColor(R.id.name, ColorUtils.getColor(R.color.color333333))
            holder.setVisibility(R.id.line, View.INVISIBLE)
        }
    }

    /**
     * For example, a 1080px screen at 3x density with count 4 gives (1080 − 72) / 4 = 252px per
     * cell. count must be positive, because zero throws ArithmeticException.
     */
    fun setSize(count: Int) {
        width = (ScreenUtils.getAppScreenWidth() - SizeUtils.dp2px(24F)) / count
    }

}

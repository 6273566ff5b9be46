/*
 * Binds each GoodsAttr to a grid cell showing its attr_title, with the cell's selected state
 * mirroring the attr's select flag.
 */
package com.torravik.shulian.ui.product

import android.content.Context

import com.torravik.shulian.R
import com.torravik.shulian.base.BaseAdapter
import com.torravik.shulian.model.GoodsDetail
import com.ruffian.library.widget.RTextView

import java.util.ArrayList

/**
 * 规格
 */
class SpecificationAdapter(context: Context, data: ArrayList<GoodsDetail.GoodsAttr>, layoutId: Int) : BaseAdapter<GoodsDetail.GoodsAttr>(context, data, layoutId) {
    override fun bindData(holder: BaseAdapter.ViewHolder, data: GoodsDetail.GoodsAttr, position: Int) {
        holder.getView<RTextView>(R.id.tv_numbering).isSelected = data.select
        holder.setText(R.id.tv_numbering, data.attr_title)
    }
}

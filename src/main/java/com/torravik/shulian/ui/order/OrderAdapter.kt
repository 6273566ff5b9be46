/*
 * Binds each goods row of an order list. It loads the item image with Glide, showing a placeholder
 * until it arrives, and writes the name and lables on two lines in two colours. It adds a "¥"
 * prefix to the price and an "X" prefix to the quantity. Items with goods_type 2 also show a code
 * section with a copy button.
 */
package com.torravik.shulian.ui.order

import android.content.Context
import android.view.View
import android.widget.ImageView
import android.widget.TextView
import com.blankj.utilcode.util.ClipboardUtils
import com.blankj.utilcode.util.ColorUtils
import com.blankj.utilcode.util.SpanUtils
import com.bumptech.glide.Glide
import com.torravik.shulian.App
import com.torravik.shulian.R
import com.torravik.shulian.base.BaseAdapter
import com.torravik.shulian.model.Orders
import com.torravik.shulian.utils.CustomClickListener
import com.torravik.shulian.utils.CustomToast

class OrderAdapter(
    context: Context,
    data: ArrayList<Orders.Bean>,
    layoutId: Int
) :
    BaseAdapter<Orders.Bean>(context, data, layoutId) {

    override fun bindData(holder: BaseAdapter.ViewHolder, data: Orders.Bean, position: Int) {
        Glide.with(mContext).load(App.getPath(data.image))
            .placeholder(R.mipmap.placeholder)
            .into(holder.getView(com.lxj.xpopup.R.id.image) as ImageView)
        SpanUtils.with(holder.getView(R.id.content) as TextView)
            .append(data.name)
            .setForegroundColor(ColorUtils.getColor(R.color.color333333))
            .appendLine()
            .append(data.lables)
            .setForegroundColor(ColorUtils.getColor(R.color.color888888)).create()
        holder.setText(R.id.price, "¥" + data.goods_price)
        holder.setText(R.id.count, "X" + data.goods_num)
        if (data.goods_type == 2) {//卡密套餐
            //复制卡密
            holder.setVisibility(R.id.ll_carmichael, View.VISIBLE)
            holder.setText(R.id.carmichael, "卡密:" + data.carmichael)
            // The listener captures this item's data, so the button copies the carmichael of the
            // item most recently bound to this holder.
            holder.setOnClickListener(R.id.copy, object : CustomClickListener {
                override fun onCustomClick(v: View) {
                    ClipboardUtils.copyText(data.carmichael)
                    CustomToast.success("卡密复制成功")
                }
            })
        } else {
            // Row views are recycled, so the section has to be hidden here. Otherwise a view last
            // used for a goods_type 2 item would still show that item's code.
            holder.setVisibility(R.id.ll_carmichael, View.GONE)
        }
    }
}

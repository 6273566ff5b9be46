/*
 * Binds one OrderInfo per row of the order-fill product list: image, quantity, title and a price
 * split into a large whole part and a small fractional part. Rows whose wid is 0 hide all
 * wifi-related views. Other rows show them and fill in the spec, wifi logo, alias and account.
 */
package com.torravik.shulian.ui.orderFill

import android.content.Context
import android.view.View
import android.widget.ImageView
import android.widget.TextView

import com.blankj.utilcode.util.SpanUtils
import com.bumptech.glide.Glide
import com.torravik.shulian.App
import com.torravik.shulian.R
import com.torravik.shulian.base.BaseAdapter
import com.torravik.shulian.model.OrderInfo

class ProductAdapter(
    context: Context,
    data: ArrayList<OrderInfo>,
    layoutId: Int,
) : BaseAdapter<OrderInfo>(context, data, layoutId) {
    override fun bindData(holder: BaseAdapter.ViewHolder, data: OrderInfo, position: Int) {
        Glide.with(mContext).load(App.getPath(data.img)).placeholder(R.mipmap.placeholder)
            .into(holder.getView(com.lxj.xpopup.R.id.image) as ImageView)
        // Shows the quantity as x followed by num, for example x3.
        holder.setText(R.id.tv_number, "x" + data.num)
        // Expects a price such as "19.90" and splits it at the dot: the ¥ sign and .90 are drawn
        // at size 12 and 19 at size 24.
        SpanUtils.with(holder.getView(R.id.price) as TextView).append("¥").setFontSize(12, true)
            .append(data.price.split(".")[0]).setFontSize(24, true)
            .append("." + data.price.split(".")[1]).setFontSize(12, true).create()
        holder.setText(R.id.tv_title, data.name)
        // Both branches set all four views explicitly, so each row's visibility depends only on
        // its own wid.
        if (0 == data.wid) {
            holder.setVisibility(R.id.tv_attr, View.GONE)
            holder.setVisibility(R.id.ll_wifi_type, View.GONE)
            holder.setVisibility(R.id.iv_wifi_logo, View.GONE)
            holder.setVisibility(R.id.ll_wifi, View.GONE)
        } else {
            holder.setVisibility(R.id.tv_attr, View.VISIBLE)
            holder.setVisibility(R.id.ll_wifi_type, View.VISIBLE)
            holder.setVisibility(R.id.iv_wifi_logo, View.VISIBLE)
            holder.setVisibility(R.id.ll_wifi, View.VISIBLE)
            holder.setText(R.id.tv_attr, "已选规格：" + data.attr_title)
            Glide.with(mContext).load(App.getPath(data.wifi_img))
                .into(holder.getView(R.id.iv_wifi_logo) as ImageView)
            holder.setText(R.id.tv_wifi_mobile, "别名：" + data.wifi_alias_name)
            holder.setText(R.id.tv_wifi_operator, "账号：" + data.wifi_name)
        }
    }
}

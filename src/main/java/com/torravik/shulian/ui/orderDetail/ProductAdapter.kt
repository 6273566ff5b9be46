/*
 * Binds one order goods row: it loads the item image through App.getPath, shows the quantity, a
 * price split into a large integer part and small decimal part, and the name. Rows whose wid is 0
 * hide the spec, address, code image and ll_wifi views. Other rows show these views and fill in
 * attr_title plus the wifi QR code, alias and name.
 */
package com.torravik.shulian.ui.orderDetail

import android.content.Context
import android.view.View
import android.widget.ImageView
import android.widget.TextView
import com.blankj.utilcode.util.SpanUtils
import com.bumptech.glide.Glide
import com.torravik.shulian.App
import com.torravik.shulian.R
import com.torravik.shulian.base.BaseAdapter
import com.torravik.shulian.model.OrderDetail
import java.util.ArrayList

class ProductAdapter(context: Context, data: ArrayList<OrderDetail.GoodsInfo>, layoutId: Int) : BaseAdapter<OrderDetail.GoodsInfo>(context, data, layoutId) {
    override fun bindData(holder: ViewHolder, data: OrderDetail.GoodsInfo, position: Int) {
        Glide.with(mContext)
            .load(App.getPath(data.image))
            .placeholder(R.mipmap.placeholder)
            .into(holder.getView(com.lxj.xpopup.R.id.image) as ImageView)

        holder.setText(R.id.tv_num, "x"+data.goods_num)
        // The price string is split on the dot, so "12.50" renders as a size-12 "¥", a size-24
        // "12" and a size-12 ".50".
        SpanUtils.with(holder.getView(R.id.price) as TextView)
            .append("¥")
            .setFontSize(12, true)
            .append(data.goods_price.split(".")[0])
            .setFontSize(24, true)
            .append("."+data.goods_price.split(".")[1])
            .setFontSize(12, true)
            .create()
        holder.setText(R.id.txt_name, data.name)
        // Visibility is set in both branches because holder views are reused across rows, so a wid
        // 0 row must undo what an earlier wifi row made visible.
        if(data.wid == 0){
            holder.setVisibility(R.id.tv_attr, View.GONE)
            holder.setVisibility(R.id.tv_address, View.GONE)
            holder.setVisibility(R.id.iv_code, View.GONE)
            holder.setVisibility(R.id.ll_wifi, View.GONE)
        }else{
            holder.setVisibility(R.id.tv_attr, View.VISIBLE)
            holder.setVisibility(R.id.tv_address, View.VISIBLE)
            holder.setVisibility(R.id.iv_code, View.VISIBLE)
            holder.setVisibility(R.id.ll_wifi, View.VISIBLE)
            holder.setText(R.id.tv_attr, "已选规格："+data.attr_title)
            Glide.with(mContext)
                .load(App.getPath(data.wifi.qr_code))
                .placeholder(R.mipmap.ic_launcher)
                .into(holder.getView(R.id.iv_code) as ImageView)
            holder.setText(R.id.tv_name, "别名："+data.wifi.alias_name)
            holder.setText(R.id.tv_number, "账号："+data.wifi.name)
        }
    }
}

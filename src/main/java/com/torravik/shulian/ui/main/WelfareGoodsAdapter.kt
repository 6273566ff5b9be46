/*
 * Fills one welfare-goods row from a Welfare.Bean: the image loads through App.getPath with a
 * placeholder until it arrives, the label and the title prefix use the same fixed text, and two
 * prices are shown, price after a fixed prefix and member_price after a prefix in a size-14 span.
 */
package com.torravik.shulian.ui.main

import android.content.Context
import android.widget.ImageView
import android.widget.TextView
import com.blankj.utilcode.util.ColorUtils
import com.blankj.utilcode.util.SpanUtils
import com.bumptech.glide.Glide
import com.torravik.shulian.App
import com.torravik.shulian.R
import com.torravik.shulian.base.BaseAdapter
import com.torravik.shulian.model.Welfare

class WelfareGoodsAdapter(context: Context, data: ArrayList<Welfare.Bean>, layoutId: Int)
    : BaseAdapter<Welfare.Bean>(context, data, layoutId) {
    override fun bindData(holder: ViewHolder, data: Welfare.Bean, position: Int) {
        Glide.with(mContext).load(App.getPath(data.image)).placeholder(R.mipmap.placeholder).into(holder.getView(com.lxj.xpopup.R.id.image) as ImageView)
        holder.setText(R.id.label, "热销")
        SpanUtils.with(holder.getView(R.id.title) as TextView)
                .append("热销 ").setForegroundColor(ColorUtils.getColor(R.color.colorWhite))
                .append(data.welfare_name)
                .create()
        holder.setText(R.id.type, data.lables)
        holder.setText(R.id.price, "原价 ¥ ${data.price}")
        SpanUtils.with(holder.getView(R.id.welfarePrice) as TextView)
                .append("福利价 ¥ ").setFontSize(14, true)
                .append(data.member_price)
                .create()
    }
}

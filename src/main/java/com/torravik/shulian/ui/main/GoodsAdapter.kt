/*
 * Binds product rows. Each row shows the product image with a placeholder, a fixed label, a title
 * led by a white-colored tag, and a price led by a currency sign. Tapping the image opens a
 * full-screen XPopup viewer with no save button. Tapping buy starts ProductActivity for that
 * product.
 */
package com.torravik.shulian.ui.main

import android.content.Context
import android.os.Bundle
import android.view.View
import android.widget.ImageView
import android.widget.TextView

import com.blankj.utilcode.util.ColorUtils
import com.blankj.utilcode.util.SpanUtils
import com.bumptech.glide.Glide
import com.torravik.shulian.App
import com.torravik.shulian.base.BaseActivity
import com.torravik.shulian.base.BaseAdapter
import com.torravik.shulian.model.Goods
import com.torravik.shulian.ui.product.ProductActivity
import com.torravik.shulian.utils.CustomClickListener
import com.lxj.xpopup.R
import com.lxj.xpopup.XPopup
import com.lxj.xpopup.util.SmartGlideImageLoader

import java.util.ArrayList

class GoodsAdapter(context: Context, data: ArrayList<Goods.Bean>, layoutId: Int) :
        BaseAdapter<Goods.Bean>(context, data, layoutId) {
    override fun bindData(holder: ViewHolder, data: Goods.Bean, position: Int) {
        // The imported R belongs to the xpopup library, so app resources are written with their
        // full package. The bare R.id.image ids resolve through the library's class.
        Glide.with(mContext).load(App.getPath(data.goodAttr.img)).placeholder(com.torravik.shulian.R.mipmap.placeholder)
            .into(holder.getView<ImageView>(R.id.image))
        holder.setOnClickListener(R.id.image, object : CustomClickListener {
            override fun onCustomClick(v: View) {
                XPopup.Builder(mContext)
                        .asImageViewer(
                                holder.getView(R.id.image), App.getPath(data.goodAttr.img), SmartGlideImageLoader()
                        )
                        .isShowSaveButton(false)
                        .show()
            }
        })
        holder.setText(com.torravik.shulian.R.id.label, "描述")
        SpanUtils.with(holder.getView<TextView>(com.torravik.shulian.R.id.title))
            .append("描述 ").setForegroundColor(ColorUtils.getColor(com.torravik.shulian.R.color.colorWhite))
            .append(data.name)
            .create()
        // setFontSize(14, true) applies only to the currency sign, in dp; the appended price keeps
        // the TextView's own size.
        SpanUtils.with(holder.getView<TextView>(com.torravik.shulian.R.id.price))
            .append("¥ ").setFontSize(14, true)
            .append(data.goodAttr.price)
            .create()
        holder.setOnClickListener(com.torravik.shulian.R.id.buy, object : CustomClickListener {
            override fun onCustomClick(v: View) {
                (mContext as BaseActivity).startActivity(
                    ProductActivity::class.java,
                    Bundle().apply { putInt("type", 1);putInt("id", data.id) })
            }
        })
    }

}

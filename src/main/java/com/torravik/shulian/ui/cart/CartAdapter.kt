/*
 * Binds each cart item to a row: the tick icon, product image, quantity, split-size price and the
 * name with labels. Row taps and the minus and plus buttons do not change data here. They call the
 * Select callback with the row position, and the activity updates its list and totals from there.
 */
package com.torravik.shulian.ui.cart

import android.content.Context
import android.view.View
import android.widget.ImageView
import android.widget.TextView

import com.blankj.utilcode.util.ColorUtils
import com.blankj.utilcode.util.SpanUtils
import com.bumptech.glide.Glide
import com.torravik.shulian.App
import com.torravik.shulian.R
import com.torravik.shulian.base.BaseAdapter
import com.torravik.shulian.model.Cart
import com.torravik.shulian.utils.CustomClickListener

class CartAdapter(
    context: Context,
    data: java.util.ArrayList<Cart.Bean>,
    layoutId: Int
) : BaseAdapter<Cart.Bean>(context, data, layoutId) {

    /**
     * Set by the activity after construction. Until it is set, clicks are ignored because of the
     * safe calls.
     */
    var select: Select? = null

    override fun bindData(holder: ViewHolder, data: Cart.Bean, position: Int) {
        if (data.select) {
            holder.setImage(R.id.select, R.mipmap.cart_gou)
        } else {
            holder.setImage(R.id.select, R.mipmap.cart_quan)
        }

        holder.setOnClickListener(R.id.cl_content) {
            // The position comes from bind time, so this relies on the owner rebinding rows after
            // the list changes.
            select?.select(position)
        }

        holder.setOnClickListener(R.id.sub, object : CustomClickListener {
            override fun onCustomClick(v: View) {
                // Minus is ignored at quantity 1, so the screen never asks for a quantity below
                // one. Type 2 means decrease.
                if (data.num > 1) {
                    select?.amount(position, data.id, 2)
                }
            }
        })

        holder.setOnClickListener(R.id.add, object : CustomClickListener {
            override fun onCustomClick(v: View) {
                // Type 1 means increase. No upper limit is checked here.
                select?.amount(position, data.id, 1)
            }
        })

        Glide.with(mContext)
            .load(App.getPath(data.img))
            .placeholder(R.mipmap.placeholder)
            .into(holder.getView(R.id.image) as ImageView)

        holder.setText(R.id.num, data.num.toString())

        // The price string is split at the decimal point, so "12.50" shows "¥" and ".50" at 12dp
        // and "12" at 24dp.
        SpanUtils.with(holder.getView(R.id.price) as TextView)
            .append("¥")
            .setFontSize(12, true)
            .append(data.price.split(".")[0])
            .setFontSize(24, true)
            .append("." + data.price.split(".")[1])
            .setFontSize(12, true)
            .create()

        // Puts the name in dark grey on the first line and the labels in lighter grey on the next.
        SpanUtils.with(holder.getView(R.id.content) as TextView)
            .append(data.name)
            .setForegroundColor(ColorUtils.getColor(R.color.color333333))
            .appendLine()
            .append(data.lables)
            .setForegroundColor(ColorUtils.getColor(R.color.color888888))
            .create()
    }

    /**
     * Implemented by CartActivity. The type passed to amount is 1 to increase and 2 to decrease.
     */
    interface Select {
        fun select(position: Int)
        fun amount(position: Int, id: Int, type: Int)
    }
}

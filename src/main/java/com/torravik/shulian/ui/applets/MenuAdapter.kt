/*
 * Binds MenuList.Bean items into list rows and uses showType to decide whether the picture and
 * description views appear. Each row gets labelled name and price text plus underlined edit and
 * delete links. Taps on those links go to the optional operating callback, which callers assign,
 * and the taps do nothing while it is null.
 */
package com.torravik.shulian.ui.applets

import android.annotation.SuppressLint
import android.content.Context
import android.text.Html
import android.view.View
import android.widget.ImageView
import android.widget.TextView

import com.bumptech.glide.Glide
import com.torravik.shulian.App
import com.torravik.shulian.R
import com.torravik.shulian.base.BaseAdapter
import com.torravik.shulian.model.MenuList
import com.torravik.shulian.utils.CustomClickListener

import java.util.ArrayList

class MenuAdapter(
    context: Context,
    data: ArrayList<MenuList.Bean>,
    layoutId: Int
) : BaseAdapter<MenuList.Bean>(context, data, layoutId) {

    /**
     * A value of 1 hides the picture and description, 2 shows only the picture, 3 only the
     * description and 4 both. Any other value, including the default 0, matches no branch, so both
     * views keep their current visibility.
     */
    var showType = 0
    var operating: Operating? = null

    @SuppressLint("SetTextI18n")
    override fun bindData(holder: ViewHolder, data: MenuList.Bean, position: Int) {

        when (showType) {
            1 -> {
                holder.setVisibility(R.id.iv_pic, View.GONE)
                holder.setVisibility(R.id.tv_describe, View.GONE)
            }
            2 -> {
                holder.setVisibility(R.id.iv_pic, View.VISIBLE)
                holder.setVisibility(R.id.tv_describe, View.GONE)
                // The image path goes through App.getPath before Glide loads it, and the
                // placeholder mipmap shows until the image is ready.
                Glide.with(mContext).load(App.getPath(data.img)).placeholder(R.mipmap.placeholder)
                    .into(holder.getView(R.id.iv_pic) as ImageView)
            }
            3 -> {
                holder.setVisibility(R.id.iv_pic, View.GONE)
                holder.setVisibility(R.id.tv_describe, View.VISIBLE)
                holder.setText(R.id.tv_describe, "描述：${data.content}")
            }
            4 -> {
                holder.setVisibility(R.id.iv_pic, View.VISIBLE)
                holder.setVisibility(R.id.tv_describe, View.VISIBLE)
                Glide.with(mContext).load(App.getPath(data.img)).placeholder(R.mipmap.placeholder)
                    .into(holder.getView(R.id.iv_pic) as ImageView)
                holder.setText(R.id.tv_describe, "描述：${data.content}")
            }
        }

        holder.setText(R.id.tv_name, "名称：${data.name}")
        holder.setText(R.id.tv_price, "价格：¥${data.price}")

        (holder.getView(R.id.tv_edit) as TextView).text = Html.fromHtml("<u>编辑</u>")

        (holder.getView(R.id.tv_delete) as TextView).text = Html.fromHtml("<u>删除</u>")

        holder.setOnClickListener(R.id.tv_edit,object : CustomClickListener{
            override fun onCustomClick(v: View) {
                // The whole bean is handed over for editing, while the delete handler below passes
                // only its id.
                operating?.edit(data)
            }
        })

        holder.setOnClickListener(R.id.tv_delete,object : CustomClickListener{
            override fun onCustomClick(v: View) {
                operating?.delete(data.id)
            }
        })

    }

    interface Operating {
        fun edit(bean: MenuList.Bean)
        fun delete(id: Int)
    }
}

/*
 * Binds each item of the note list to a row showing its number, title and content, with underlined
 * edit and delete links. Tapping a link forwards the row's item to operating, whose owner decides
 * what to do; a null operating makes both taps do nothing.
 */
package com.torravik.shulian.ui.applets

import android.annotation.SuppressLint
import android.content.Context
import android.text.Html
import android.view.View
import android.widget.TextView
import com.torravik.shulian.R
import com.torravik.shulian.base.BaseAdapter
import com.torravik.shulian.model.MenuList.Bean
import com.torravik.shulian.utils.CustomClickListener
import java.util.ArrayList

class NoteAdapter(context: Context, data: ArrayList<Bean>, layoutId: Int) : BaseAdapter<Bean>(
    context,
    data,
    layoutId
) {
    var operating: Operating? = null

    @SuppressLint("SetTextI18n")
    override fun bindData(holder: BaseAdapter.ViewHolder, data: Bean, position: Int) {
        // The row number is counted from one, so position 0 shows 1.
        holder.setText(R.id.tv_num, (position + 1).toString())
        holder.setText(R.id.tv_title, "标题：${data.name}")
        holder.setText(R.id.tv_value, "内容：${data.content}")
        (holder.getView(R.id.tv_edit) as TextView).setText(Html.fromHtml("<u>编辑</u>"))
        (holder.getView(R.id.tv_delete) as TextView).setText(Html.fromHtml("<u>删除</u>"))
        holder.setOnClickListener(R.id.tv_edit, object : CustomClickListener {
            override fun onCustomClick(v: View) {
                // Edit passes the whole item so that an editor such as NotePopup can prefill it,
                // while delete passes only its id.
                operating?.edit(data)
            }
        })
        holder.setOnClickListener(R.id.tv_delete, object : CustomClickListener {
            override fun onCustomClick(v: View) {
                operating?.delete(data.id)
            }
        })
    }


    interface Operating {
        fun edit(bean: Bean)
        fun delete(id: Int)
    }
}

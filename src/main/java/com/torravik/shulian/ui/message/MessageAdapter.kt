/*
 * Binds each message into one row: its title, its content and a formatted creation time.
 */
package com.torravik.shulian.ui.message

import android.content.Context
import com.blankj.utilcode.util.TimeUtils
import com.torravik.shulian.R
import com.torravik.shulian.base.BaseAdapter
import com.torravik.shulian.model.Message

class MessageAdapter(context: Context, data: ArrayList<Message.List>, layoutId: Int) : BaseAdapter<Message.List>(context, data, layoutId) {

    override fun bindData(holder: ViewHolder, data: Message.List, position: Int) {
        holder.setText(R.id.tv_des, data.title)
        holder.setText(R.id.tv_content, data.content)
        // create_at is treated as seconds and scaled to milliseconds for TimeUtils, so 1700
        // becomes 1700000.
        holder.setText(R.id.tv_date, TimeUtils.millis2String(data.create_at * 1000))
    }

}

/*
 * Binds each AddressList.Bean to an item_address row, showing region, detail, and contact fields.
 */
package com.torravik.shulian.ui.address

import android.content.Context
import android.view.View

import com.torravik.shulian.R
import com.torravik.shulian.base.BaseAdapter
import com.torravik.shulian.model.AddressList

import java.util.ArrayList

class AddressAdapter(context: Context, data: ArrayList<AddressList.Bean>, layoutId: Int) :
    BaseAdapter<AddressList.Bean>(context, data, layoutId) {

    override fun bindData(holder: ViewHolder, data: AddressList.Bean, position: Int) {
        // Both branches set visibility so a reused holder never keeps the markers from an earlier
        // row. State 1 shows them; any other value removes them with GONE.
        if (data.state == 1) {
            holder.setVisibility(R.id.iv_state, View.VISIBLE)
            holder.setVisibility(R.id.iv_line, View.VISIBLE)
        } else {
            holder.setVisibility(R.id.iv_state, View.GONE)
            holder.setVisibility(R.id.iv_line, View.GONE)
        }
        // The parts are joined without separators, for example "A" + "B" + "C" gives "ABC".
        holder.setText(R.id.tv_address_city,data.province+ data.city + data.area)
        holder.setText(R.id.tv_address_detail,data.address)
        // Name and phone are separated by two spaces.
        holder.setText(R.id.tv_message, data.name + "  " + data.phone)
    }

}

/*
 * Binds each WifiList.Bean row for MyWifiActivity: a 1-based index, the alias and name, a type
 * icon chosen by category, and a divider hidden on the last row. Its bind button opens
 * WifiBindPopup for that row's id.
 */
package com.torravik.shulian.ui.wifi

import android.content.Context
import android.view.View
import com.torravik.shulian.R
import com.torravik.shulian.base.BaseAdapter
import com.torravik.shulian.model.WifiList
import com.torravik.shulian.utils.CustomClickListener
import com.lxj.xpopup.XPopup

class MyWifiAdapter(context: Context, data : ArrayList<WifiList.Bean>, layoutId : Int)
    : BaseAdapter<WifiList.Bean>(context, data , layoutId) {

    override fun bindData(holder: ViewHolder, data: WifiList.Bean, position: Int) {

        // Position 0 shows "1" and position 4 shows "5".
        holder.setText(R.id.tv_index, (position + 1).toString())
        holder.setText(R.id.tv_alias_name, data.alias_name)
        holder.setText(R.id.tv_name, data.name)

        // With 3 rows, position 2 gives 3 == 3 and hides the divider, and INVISIBLE keeps its
        // space. The else branch resets recycled holders that were last used for the final row.
        if (position + 1 == getMData().size) {
            holder.setVisibility(R.id.line, View.INVISIBLE)
        } else {
            holder.setVisibility(R.id.line, View.VISIBLE)
        }

        // Category 2 selects the merchant icon, and any other value gets the personal icon.
        if (data.category == 2) {
            holder.setImage(R.id.iv_type, R.mipmap.wifi_merchant)
        } else {
            holder.setImage(R.id.iv_type, R.mipmap.wifi_personal)
        }

        holder.setOnClickListener(R.id.tv_bind, object : CustomClickListener {
            override fun onCustomClick(v: View) {
                XPopup.Builder(mContext)
                    .hasBlurBg(true)
                    .asCustom(
                        WifiBindPopup(mContext).apply {
                            // wifiId is set inside apply before show, so the popup's onCreate
                            // reads this row's id.
                            wifiId = data.id
                        }
                    )
                    .show()
            }
        })
    }

}

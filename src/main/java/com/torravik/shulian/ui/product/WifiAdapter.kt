/*
 * Binds one WifiList.Bean to each list row: the row container's selected state follows the bean's
 * select flag, and the row shows a one-based index, the alias name and the name.
 */
package com.torravik.shulian.ui.product

import android.content.Context
import com.torravik.shulian.R
import com.torravik.shulian.base.BaseAdapter
import com.torravik.shulian.model.WifiList
import com.ruffian.library.widget.RConstraintLayout

class WifiAdapter(context: Context, data: ArrayList<WifiList.Bean>, layoutId: Int) : BaseAdapter<WifiList.Bean>(context, data, layoutId) {
    override fun bindData(holder: ViewHolder, data: WifiList.Bean, position: Int) {
        val view = holder.getView<RConstraintLayout>(R.id.constraintLayout)
        view.isSelected = data.select
        // Positions start at zero, so the first row shows 1.
        holder.setText(R.id.tv_number, "${position + 1}")
        holder.setText(R.id.tv_alias_name, data.alias_name)
        holder.setText(R.id.tv_wifi, data.name)
    }
}

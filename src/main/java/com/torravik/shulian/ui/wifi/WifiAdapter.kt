/*
 * Binds Wi-Fi scan results: each row shows the SSID and a signal icon picked by bucketing the
 * scan's RSSI into three levels.
 */
package com.torravik.shulian.ui.wifi

import android.content.Context
import android.net.wifi.ScanResult
import android.net.wifi.WifiManager
import com.torravik.shulian.R
import com.torravik.shulian.base.BaseAdapter

class WifiAdapter(context: Context, data: ArrayList<ScanResult>, layoutId: Int)
    : BaseAdapter<ScanResult>(context, data, layoutId) {

    override fun bindData(holder: ViewHolder, data: ScanResult, position: Int) {

        // With 3 levels, calculateSignalLevel returns 0 to 2, from weakest to strongest. The else
        // branch reuses the strongest icon for any other value.
        when (WifiManager.calculateSignalLevel(data.level, 3)) {
            0 -> {
                holder.setImage(R.id.iv_level, R.mipmap.wifi1)
            }
            1 -> {
                holder.setImage(R.id.iv_level, R.mipmap.wifi2)
            }
            2 -> {
                holder.setImage(R.id.iv_level, R.mipmap.wifi3)
            }
            else -> {
                holder.setImage(R.id.iv_level, R.mipmap.wifi3)
            }
        }

        holder.setText(R.id.tv_ssid, data.SSID)
    }

}

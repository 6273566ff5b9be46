/*
 * Lists nearby WiFi networks in a bottom popup and hands the network the user taps to the caller.
 * The scan results are read once in onCreate, and only if coarse location is already granted. They
 * fill wifiList, which WifiAdapter renders; a tap passes that ScanResult to choose and closes the
 * popup.
 */
package com.torravik.shulian.ui.wifi

import android.Manifest
import android.content.Context
import android.content.pm.PackageManager
import android.net.wifi.ScanResult
import android.view.View
import androidx.core.app.ActivityCompat
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.blankj.utilcode.util.NetworkUtils
import com.torravik.shulian.R
import com.torravik.shulian.base.BaseAdapter
import com.lxj.xpopup.core.BottomPopupView
import java.util.ArrayList

/**
 * 获取当前附近WiFi列表
 */
class WifiListPopup(mContext: Context) : BottomPopupView(mContext) {

    private var wifiAdapter: WifiAdapter? = null
    /**
     * WifiAdapter receives this same list instance, so the popup and the adapter share one list.
     */
    private val wifiList: ArrayList<ScanResult> = arrayListOf()
    var choose: Choose? = null

    override fun getImplLayoutId(): Int {
        return R.layout.popup_wifi_list
    }

    override fun onCreate() {
        super.onCreate()
        // The permission is checked but not requested here; without it, the list stays empty.
        if (ActivityCompat.checkSelfPermission(
                context,
                Manifest.permission.ACCESS_COARSE_LOCATION
            ) == PackageManager.PERMISSION_GRANTED
        ) {
            wifiList.addAll(NetworkUtils.getWifiScanResult().filterResults)
        }

        findViewById<RecyclerView>(R.id.mRecyclerView).layoutManager =
            LinearLayoutManager(context)
        wifiAdapter =
            WifiAdapter(context, wifiList, R.layout.item_wifi)
        findViewById<RecyclerView>(R.id.mRecyclerView).adapter = wifiAdapter
        wifiAdapter?.setOnItemClickListener(object : BaseAdapter.OnItemClickListener {
            // The adapter hands over the tapped item as Any?, so it is cast back to ScanResult; if
            // choose is unset, the popup just closes.
            override fun onItemClick(obj: Any?, position: Int, view: View) {
                val scanResult: ScanResult = obj as ScanResult
                choose?.getScanResult(scanResult)
                dismiss()
            }
        })
    }

    /**
     * The caller implements this to receive the network the user picked.
     */
    interface Choose {
        fun getScanResult(scanResult: ScanResult)
    }

}

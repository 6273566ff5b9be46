/*
 * Shows a WiFi network fetched from the server for a guid and joins it on request, with a status
 * line refreshed by a timer. When opened with extras, a location-permission check leads to one
 * location fix, whose coordinates go with the guid to the presenter; its success callback stores
 * the SSID and password and starts the timer. The connect button passes the same check, then hands
 * both credentials to WifiManagerProxy, with isConnecting shared by the button, the connect
 * callbacks and the timer ticks.
 */
package com.torravik.shulian.ui.wifi

import android.Manifest
import android.content.Context
import android.content.Intent
import android.location.LocationManager
import android.provider.Settings
import android.view.View
import com.blankj.utilcode.util.ColorUtils
import com.blankj.utilcode.util.NetworkUtils
import com.blankj.utilcode.util.PermissionUtils
import com.torravik.shulian.R
import com.torravik.shulian.base.BaseActivity
import com.torravik.shulian.model.WifiInfo
import com.torravik.shulian.utils.CustomClickListener
import com.torravik.shulian.utils.CustomToast
import com.torravik.shulian.wifi.IWifiConnectListener
import com.torravik.shulian.wifi.WifiManagerProxy
import com.lxj.xpopup.XPopup
import com.tencent.map.geolocation.TencentLocation
import com.tencent.map.geolocation.TencentLocationListener
import com.tencent.map.geolocation.TencentLocationManager
import kotlinx.android.synthetic.main.activity_connect_wifi.*
import java.util.Timer
import java.util.TimerTask

class ConnectWifiActivity : BaseActivity() , ConnectWifiContact.View {
    /**
     * Attached in initData and detached in onDestroy; results come back through getWifiInfoSuccess
     * and getWifiInfoFail.
     */
    private var presenter: ConnectWifiContact.Presenter = ConnectWifiPresenter()

    /**
     * Both stay empty until getWifiInfoSuccess fills them, so a connect click before then does
     * nothing.
     */
    private var ssid = ""           // WiFi名称
    private var password = ""       // 连接密钥
    private var timer = Timer()
    private var timerTask: TimerTask? = null
    /**
     * Written and read only on the UI thread: by the click handler, the connect callbacks and the
     * timer's runOnUiThread block.
     */
    private var isConnecting = false    // 是否正在连接

    override fun initData() {
        presenter.attachView(this)
        iv_back.setOnClickListener(object : CustomClickListener {
            override fun onCustomClick(v: View) {
                finishAfterTransition()
            }
        })
        // Built here but scheduled only once getWifiInfoSuccess arrives; Timer runs it on its own
        // thread, hence runOnUiThread before any view is touched.
        timerTask = object : TimerTask() {
            override fun run() {
                runOnUiThread {
                    if (isConnecting) {
                        tv_status.setTextColor(ColorUtils.getColor(R.color.color31DA80))
                        // Cycles zero to three trailing dots, one step per 500 ms tick; any other
                        // text, such as the idle status, restarts at no dots, so a full cycle
                        // takes two seconds.
                        when (tv_status.text.toString()) {
                            "正在连接" -> tv_status.text = "正在连接."
                            "正在连接." -> tv_status.text = "正在连接.."
                            "正在连接.." -> tv_status.text = "正在连接..."
                            else -> tv_status.text = "正在连接"
                        }
                    } else {
                        // Shown as connected only when WiFi is on and the reported SSID equals the
                        // fetched ssid; otherwise the idle status appears in the alert color.
                        if (NetworkUtils.getWifiEnabled() && NetworkUtils.getSSID() == ssid) {
                            tv_status.text = "已连接"
                            tv_status.setTextColor(ColorUtils.getColor(R.color.color31DA80))
                        } else {
                            tv_status.text = "未连接"
                            tv_status.setTextColor(ColorUtils.getColor(R.color.colorFC426E))
                        }
                    }
                }
            }
        }
        connect.setOnClickListener(object : CustomClickListener {
            override fun onCustomClick(v: View) {
                // A click while an attempt is running only shows a warning.
                if (!isConnecting) {
                    checkPermission {
                        // An empty ssid or password skips the attempt without any message.
                        if (ssid.isNotEmpty() && password.isNotEmpty()) {
                            // Set before connect so the next tick switches to the dot animation;
                            // each callback clears it on the UI thread.
                            isConnecting = true
                            WifiManagerProxy.get().init(application)
                            WifiManagerProxy.get().connect(ssid, password, object : IWifiConnectListener{
                                override fun onConnectSuccess() {
                                    runOnUiThread {
                                        isConnecting = false
                                        CustomToast.success("连接成功")
                                    }
                                }

                                override fun onConnectFail(errorMsg: String?) {
                                    runOnUiThread {
                                        isConnecting = false
                                        CustomToast.info(errorMsg.toString())
                                    }
                                }
                            })
                        }
                    }
                } else {
                    CustomToast.warning("正在连接中...")
                }
            }
        })
        // Only an intent with extras starts the lookup; without them no info is fetched and the
        // timer never starts.
        intent?.extras?.let { extras ->
            checkPermission {
                showLoading()
                TencentLocationManager.getInstance(application)
                    .requestSingleFreshLocation(null, object : TencentLocationListener{
                        override fun onLocationChanged(
                            location: TencentLocation?,
                            code: Int,
                            reason: String?
                        ) {
                            val guid = extras.getString("guid", "")
                            // The code and reason are not checked; if location is null both
                            // coordinates are sent as the text "null", and a missing guid becomes
                            // an empty string.
                            presenter.getWifiInfo(guid, location?.longitude.toString(), location?.latitude.toString())
                        }

                        override fun onStatusUpdate(name: String?, status: Int, desc: String?) {

                        }
                    }, mainLooper)
            }
        }
    }

    override fun getWifiInfoSuccess(data: WifiInfo) {
        hideLoading {
            ssid = data.info.wifi.name
            password = data.info.wifi.password
            tv_wifi_alias_name.text = data.info.wifi.alias_name
            tv_wifi_name.text = data.info.wifi.name
            timer.schedule(timerTask, 0, 500)
        }
    }

    override fun getWifiInfoFail(msg: String) {
        hideLoading {
            CustomToast.error(msg)
        }
    }


    override fun layoutId(): Int {
        return R.layout.activity_connect_wifi
    }

    /**
     * Runs the block only when both location permissions are granted, the GPS provider is on and
     * WiFi is enabled; each failing step instead shows a dialog leading to the matching settings
     * screen, or a toast. The block is not rerun after returning from settings, so the user must
     * trigger it again.
     */
    private fun checkPermission(runnable: Runnable) {
        PermissionUtils.permission(Manifest.permission.ACCESS_FINE_LOCATION,
            Manifest.permission.ACCESS_COARSE_LOCATION)
            .callback(PermissionUtils.SingleCallback { isAllGranted, _, deniedForever, _ ->
                if (isAllGranted) {
                    if (isGPSAvailable()) {
                        if (NetworkUtils.getWifiEnabled()) {
                            runnable.run()
                        } else {
                            XPopup.Builder(mContext)
                                .hasBlurBg(true)
                                .asConfirm("提示", "WiFi不可用，是否打开设置？") {
                                    startActivity(Intent(Settings.ACTION_WIFI_SETTINGS))
                                }.show()
                        }
                    } else {
                        XPopup.Builder(mContext)
                            .hasBlurBg(true)
                            .asConfirm("提示", "GPS位置服务不可用，是否打开设置？") {
                                startActivity(Intent(Settings.ACTION_LOCATION_SOURCE_SETTINGS))
                            }.show()
                    }
                } else if (deniedForever.size > 0) {
                    XPopup.Builder(mContext)
                        .hasBlurBg(true)
                        .asConfirm("提示", "位置信息权限不可用，是否去设置？") {
                            PermissionUtils.launchAppDetailsSettings()
                        }.show()
                } else {
                    CustomToast.warning("拒绝权限，部分功能无法使用")
                }
            })
            .request()
    }

    /**
     * 判断GPS位置服务是否打开
     */
    private fun isGPSAvailable(): Boolean {
        val locationManager: LocationManager =
            getSystemService(Context.LOCATION_SERVICE) as LocationManager
        // Only the GPS provider is checked, so a network-only location mode counts as unavailable.
        return locationManager.isProviderEnabled(LocationManager.GPS_PROVIDER)
    }

    override fun onDestroy() {
        super.onDestroy()
        presenter.detachView()
        // Stops further ticks so the task no longer touches this activity's views.
        timer.cancel()
    }
}

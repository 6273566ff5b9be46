/*
 * Shared singleton. init must receive the Application before connect, or connect fails at once.
 * From Android 10 it asks ConnectivityManager for a WPA2 network, and the answer arrives
 * asynchronously. Before Android 10 it adds a WifiConfiguration, enables it and reconnects, then
 * reports at once.
 */
package com.torravik.shulian.wifi

import android.app.Application
import android.content.Context
import android.net.ConnectivityManager
import android.net.Network
import android.net.NetworkCapabilities
import android.net.NetworkRequest
import android.net.wifi.WifiConfiguration
import android.net.wifi.WifiManager
import android.net.wifi.WifiNetworkSpecifier
import android.os.Build

/**
 * Joins a WiFi network by name and password and tells the listener how it went.
 */
class WifiManagerProxy private constructor() {

    private var context: Context? = null

    fun init(application: Application) {
        context = application
    }

    fun connect(ssid: String, password: String, listener: IWifiConnectListener) {
        // Without init, the listener is told of failure and nothing is attempted.
        val context = context ?: return listener.onConnectFail("WiFi未初始化")
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
            // Since Android 10 an app asks the system for the network; the user confirms it.
            val connectivity = context.getSystemService(Context.CONNECTIVITY_SERVICE) as ConnectivityManager
            val request = NetworkRequest.Builder()
                .addTransportType(NetworkCapabilities.TRANSPORT_WIFI)
                .setNetworkSpecifier(WifiNetworkSpecifier.Builder().setSsid(ssid).setWpa2Passphrase(password).build())
                .build()
            connectivity.requestNetwork(request, object : ConnectivityManager.NetworkCallback() {
                override fun onAvailable(network: Network) {
                    // bindProcessToNetwork sends all of this process's traffic, API calls
                    // included, over this WiFi until it is unbound.
                    connectivity.bindProcessToNetwork(network)
                    listener.onConnectSuccess()
                }

                override fun onUnavailable() {
                    // onUnavailable also comes when the user declines or the network is not found,
                    // and it reports the same message.
                    listener.onConnectFail("连接失败，请检查WiFi密码")
                }
            })
        } else {
            @Suppress("DEPRECATION")
            val wifiManager = context.applicationContext.getSystemService(Context.WIFI_SERVICE) as WifiManager
            @Suppress("DEPRECATION")
            val config = WifiConfiguration().apply {
                // WifiConfiguration expects the name and passphrase in double quotes: ssid Home is
                // stored as "Home".
                SSID = "\"$ssid\""
                preSharedKey = "\"$password\""
            }
            @Suppress("DEPRECATION")
            val id = wifiManager.addNetwork(config)
            @Suppress("DEPRECATION")
            if (id != -1 && wifiManager.enableNetwork(id, true) && wifiManager.reconnect()) {
                listener.onConnectSuccess()
            } else {
                listener.onConnectFail("连接失败，请检查WiFi密码")
            }
        }
    }

    companion object {
        /**
         * One instance, so the context set by init is seen by every caller of get().
         */
        private val instance = WifiManagerProxy()

        fun get() = instance
    }
}

/*
 * Result of a WiFi connect: success, or failure with a message.
 */
package com.torravik.shulian.wifi

interface IWifiConnectListener {
    fun onConnectSuccess()

    fun onConnectFail(errorMsg: String?)
}

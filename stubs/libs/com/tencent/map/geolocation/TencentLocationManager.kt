// Stand-in for the Tencent location SDK (not served): answers a single location request with
// Android's LocationManager, from the last known fix of the GPS, then NETWORK, then PASSIVE
// provider, delivered on the given looper.
package com.tencent.map.geolocation

import android.content.Context
import android.location.Location
import android.location.LocationManager
import android.os.Handler
import android.os.Looper

class TencentLocationManager private constructor(private val context: Context) {

    /** Posts exactly one onLocationChanged to [looper]; returns 0 (request accepted). */
    fun requestSingleFreshLocation(request: TencentLocationRequest?, listener: TencentLocationListener, looper: Looper): Int {
        val fix = lastKnownLocation()
        Handler(looper).post {
            if (fix != null) listener.onLocationChanged(AndroidLocation(fix), TencentLocation.ERROR_OK, "OK")
            else listener.onLocationChanged(null, TencentLocation.ERROR_UNKNOWN, "无法获取位置")
        }
        return 0
    }

    private fun lastKnownLocation(): Location? {
        val manager = context.getSystemService(Context.LOCATION_SERVICE) as? LocationManager ?: return null
        return listOf(LocationManager.GPS_PROVIDER, LocationManager.NETWORK_PROVIDER, LocationManager.PASSIVE_PROVIDER)
            .firstNotNullOfOrNull { provider ->
                try {
                    manager.getLastKnownLocation(provider)
                } catch (e: SecurityException) {
                    null
                } catch (e: IllegalArgumentException) {
                    null // provider absent on this device
                }
            }
    }

    private class AndroidLocation(private val location: Location) : TencentLocation {
        override val latitude get() = location.latitude
        override val longitude get() = location.longitude
    }

    companion object {
        @Volatile private var instance: TencentLocationManager? = null

        fun getInstance(context: Context): TencentLocationManager =
            instance ?: synchronized(this) {
                instance ?: TencentLocationManager(context.applicationContext ?: context).also { instance = it }
            }
    }
}

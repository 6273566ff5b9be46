// Stand-in for the Tencent location SDK (not served): a position fix, and the error codes that
// come with it.
package com.tencent.map.geolocation

interface TencentLocation {
    val latitude: Double
    val longitude: Double

    companion object {
        const val ERROR_OK = 0
        /** No provider had a position. */
        const val ERROR_UNKNOWN = 404
    }
}

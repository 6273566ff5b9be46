/*
 * Wraps a single wifi_describe string inside info, with no other fields.
 */
package com.torravik.shulian.model

data class WifiGuide(
    val info: Info
) {
    data class Info(
        val wifi_describe: String
    )
}

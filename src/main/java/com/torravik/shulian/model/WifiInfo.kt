/*
 * Nests one Wifi record, with id, name, alias_name and password, two levels down under info.
 */
package com.torravik.shulian.model

data class WifiInfo(
    val info: Info
) {
    data class Info(
        val wifi: Wifi
    )

    data class Wifi(
        val id: Int,
        val name: String,
        val alias_name: String,
        val password: String
    )
}

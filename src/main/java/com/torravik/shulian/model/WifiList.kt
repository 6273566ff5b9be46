/*
 * Holds the parsed wifiList reply: Info wraps an ArrayList of Bean records, and among Bean's
 * fields only select is a var, so it alone can change after parsing.
 */
package com.torravik.shulian.model

data class WifiList(
    val info: Info
) {
    data class Info(
        val list: ArrayList<Bean>
    )

    data class Bean(
        val id: Int,
        val name: String,
        val alias_name: String,
        val password: String,
        val category: Int,
        val signboard: String,
        val lng: String,
        val lat: String,
        val is_pass: Int,
        val remarks: String,
        val qr_hash: String,
        val qr_code: String,
        val create_at: Long,
        var select: Boolean
    )
}

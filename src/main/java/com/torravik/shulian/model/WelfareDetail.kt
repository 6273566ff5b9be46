/*
 * Holds one welfare item's detail nested under info; it shares most Bean fields but not name_txt,
 * and adds content, number and sale_number.
 */
package com.torravik.shulian.model

/**
 *福利详情
 */
data class WelfareDetail(
    val info: Info
) {
    data class Info(
        val id: Int,
        val welfare_name: String,
        val lables: String,
        val image: String,
        val content: String,
        val price: String,
        val member_price: String,
        val number: Int,
        val sale_number: Int,
        val create_at: Long
    )
}

/*
 * Nested data classes hold an order listing: Orders wraps Info, whose list holds each order, each
 * order holds its goods lines, and each goods line carries one Wifi record.
 */
package com.torravik.shulian.model

import java.util.ArrayList

/**
 * 我的订单
 */
data class Orders(val info: Info) {
    data class Info(val list: ArrayList<List>)
    /**
     * Inside Orders the name List means this nested class, so Info's ArrayList<List> holds these
     * order records, not Kotlin lists.
     */
    data class List(val id: Int,
                    val number: String,
                    val is_pay: Int,
                    val pay_price: String,
                    val is_logistics: Int,
                    val ship_number: String,
                    val ship_at: Int,
                    val receipt_at: Int,
                    val create_at: Long,
                    val update_at: Long,
                    val goodsInfo: ArrayList<Bean>)
    /**
     * One goods line of an order; prices are kept as String, not numbers.
     */
    data class Bean(val id: Int,
                    val gid: Int,
                    val oid: String,
                    val aid: Int,
                    val wid: Int,
                    val goods_type: Int,
                    val goods_num: Int,
                    val goods_price: String,
                    val goods_discount: String,
                    val create_at: Long,
                    val carmichael: String,
                    val name: String,
                    val lables: String,
                    val attr_title: String,
                    val image: String,
                    val wifi: Wifi
)
    data class Wifi(val id: Int, val name: String, val alias_name: String, val qr_hash: String, val qr_code: String)
}

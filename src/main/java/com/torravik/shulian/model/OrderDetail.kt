/*
 * Immutable data classes describe one order as a tree: OrderDetail wraps an Info, which holds one
 * AddrInfo and a list of GoodsInfo, each carrying its own Wifi. As data classes, their equality,
 * hashing, copy and toString come from the constructor properties.
 */
package com.torravik.shulian.model

import java.util.ArrayList

data class OrderDetail(val info: Info) {

    /**
     * No property is nullable, so every value must be supplied. goodsInfo is a
     * java.util.ArrayList, whose contents can change even though the reference is a val. ship_at
     * and receipt_at are Int, while create_at and update_at are Long.
     */
    data class Info(
            val id: Int,
            val uid: Int,
            val number: String,
            val primary_number: String,
            val pay_price: Double,
            val price_change: Double,
            val wid: Int,
            val is_pay: Int,
            val pay_type: Int,
            val lid: Int,
            val ship_number: String,
            val ship_at: Int,
            val is_logistics: Int,
            val remark: String,
            val state: Int,
            val receipt_at: Int,
            val addrInfo: AddrInfo,
            val discount_fee: Double,
            val goodsInfo: ArrayList<GoodsInfo>,
            val create_at: Long,
            val update_at: Long
    )

    data class AddrInfo(
            val id: Int,
            val name: String,
            val phone: String,
            val province: String,
            val city: String,
            val area: String,
            val address: String
    )

    /**
     * goods_price and goods_discount are Strings, unlike Info's Double pay_price, so any
     * arithmetic needs a conversion first.
     */
    data class GoodsInfo(
            val id: Int,
            val gid: Int,
            val oid: String,
            val aid: Int,
            val wid: Int,
            val goods_type: Int,
            val goods_num: Int,
            val goods_price: String,
            val goods_discount: String,
            val carmichael: String,
            val name: String,
            val lables: String,
            val image: String,
            val attr_title: String,
            val wifi: Wifi
    )

    data class Wifi(
            val id: Int,
            val name: String,
            val alias_name: String,
            val password: String,
            val qr_hash: String,
            val qr_code: String
    )

}

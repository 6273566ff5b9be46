/*
 * Data holders for one item's full record, where Info carries text, media, stock and a list of
 * GoodsAttr variants.
 */
package com.torravik.shulian.model

import java.util.ArrayList

data class GoodsDetail(val info: Info){



    /**
     * goodsAttr is a val, but its ArrayList contents can still be added to or removed.
     */
    data class Info(val id: Int,
                    val cid:String,
                    val name:String,
                    val context: String,
                    val lables:String,
                    val img: String,
                    val video:String,
                    val sales_volume:Int,
                    val stock:Int,
                    val unit:String,
                    val goodsAttr:ArrayList<GoodsAttr>,
                    val create_at: Long)



    /**
     * Only select and count are var. Data class equals and hashCode include them, so changing
     * either also changes equality.
     */
    data class GoodsAttr(val id: Int,
                         val goods_id:Int,
                         val goods_number:String,
                         val attr_title:String,
                         val sort:Int,
                         val state:Int,
                         val img:String,val price: String,
                         val discount:String,
                         val sales_volume:Int,
                         val stock:Int,
                         val is_default:Int,
                         val create_at: Long,
                         var select: Boolean,
                         var count: Int)






}

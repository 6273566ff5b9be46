/*
 * Plain immutable data holders: Goods wraps an Info holding a list of Bean entries, and each Bean
 * has exactly one GoodAttr.
 */
package com.torravik.shulian.model

import java.util.ArrayList

data class Goods(val info:Info){

    data class Info(val list:ArrayList<Bean>)

    data class Bean(val id:Int,
                    val cid:String,
                    val name:String,
                    val lables:String,
                    val is_recommend:Int,
                    val name_txt:String,
                    val goodAttr:GoodAttr,
                    val create_at:Long
    )

    /**
     * Price and discount are Strings, so any arithmetic needs parsing first.
     */
    data class GoodAttr(val id:Int,val img:String,val price:String,val discount:String)







}

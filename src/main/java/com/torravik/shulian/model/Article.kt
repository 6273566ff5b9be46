/*
 * Article wraps one Info, which holds a list of Bean entries beside a separate total count.
 */
package com.torravik.shulian.model

import java.util.ArrayList

data class Article(
        val info: Info)
{
    data class Bean(
            val id:Int,
            val goods_id:Int,
            val cid:Int,
            val title:String,
            val cover:String,
            val url:String,
            val tag:Int,
            val create_at:Long,
            val data:ArrayList<String>)


    /**
     * Nothing ties total to list.size; each keeps whatever value it is built with.
     */
    data class Info(
            val list:ArrayList<Bean>,
            val total:Int
    )
}

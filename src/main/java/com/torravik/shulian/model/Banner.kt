/*
 * Banner wraps one Info, which holds a list of Bean entries, each carrying title, image and url
 * fields.
 */
package com.torravik.shulian.model

import java.util.ArrayList

data class Banner(
        val info: Info)
{
    data class Bean(
            val id:Int,
            val title:String,
            val img:String,
            val type:Int,
            val url:String,
            val module:Int,
            val create_at:Long);


    data class Info(
            val list:ArrayList<Bean>
    )
}

/*
 * BindInfo wraps one Info, whose list holds entries of the nested class List, not
 * kotlin.collections.List.
 */
package com.torravik.shulian.model

import java.util.ArrayList

data class BindInfo(
        val info: Info)
{
    data class List(
            val id:Int,
            val qr_code:String,
            val code:String)


    data class Info(
            val list:ArrayList<List>
    )
}

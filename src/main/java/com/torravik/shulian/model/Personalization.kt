/*
 * Personalization response: a flag, an integer editor list and one stored record.
 */
package com.torravik.shulian.model

data class Personalization(val info: Info) {
    data class Info(val personalized: Int,val editor:ArrayList<Int>,val info: Bean)

    data class Bean(val id:Int,val uid:Int,val personalized:Int,
                       val title:String,val constitute:Int,val state:Int)
}

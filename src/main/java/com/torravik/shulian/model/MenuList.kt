/*
 * Immutable data classes wrap an Info that holds a list of Bean menu entries.
 */
package com.torravik.shulian.model

import java.util.ArrayList

data class MenuList(val info: Info) {
    data class Info(val list: ArrayList<Bean>)
    /**
     * price is kept as a String, not a number.
     */
    data class Bean(val id: Int, val uid: Int, val personalized: Int, val name: String,
                    val price: String, val img: String, val content: String,
                    val create_at:Long)
}

/*
 * Info wraps a list of Bean entries, and checked is the only mutable field.
 */
package com.torravik.shulian.model

data class CateGory(val info: Info) {
    data class Info(val list: ArrayList<Bean>)
    data class Bean(val id: Int, val name: String, val icon: String, val sort: Int, var checked: Boolean)
}

/*
 * Immutable data classes wrap an Info that holds a list of typed, timestamped entries.
 */
package com.torravik.shulian.model

import java.util.ArrayList

data class Message(val info: Info) {
    /**
     * Inside Message, the nested List class shadows kotlin.collections.List, so ArrayList<List>
     * holds these entries.
     */
    data class Info(val list: ArrayList<List>)
    data class List(val type: Int, val title: String, val content: String, val create_at: Long)
}

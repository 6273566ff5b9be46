/*
 * Paged address answer. Bean is Serializable, so a single address can be put into an Intent or
 * Bundle.
 */
package com.torravik.shulian.model

import java.io.Serializable
import java.util.ArrayList

data class AddressList(val info: Info) {

    data class Info(val list: ArrayList<Bean>)

    /**
     * state 1 marks the default address.
     */
    data class Bean(
            val id: Int,
            val name: String,
            val phone: String,
            val province: String,
            val city: String,
            val area: String,
            val address: String,
            val state: Int
    ) : Serializable
}

/*
 * Immutable data classes nest a home payload, where Info holds a list of Vehicle entries and a
 * list of Welfare entries.
 */
package com.torravik.shulian.model

import java.util.ArrayList

data class HomeInfo(val info: Info) {
    data class Info(val vehicle_list: ArrayList<Vehicle>, val welfare_list: ArrayList<Welfare>)
    /**
     * goodAttr may be null, so a Vehicle can lack an image, price and discount.
     */
    data class Vehicle(val id: Int, val name: String, val goodAttr: GoodAttr?)
    data class GoodAttr(val id: Int, val img: String, val price: String, val discount:Float)
    data class Welfare(val id: Int, val welfare_name: String, val image: String)
}

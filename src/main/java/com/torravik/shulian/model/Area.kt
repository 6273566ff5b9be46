package com.torravik.shulian.model

import java.util.ArrayList

/**
 * One node of assets/all_area.json: a province holds its cities and a city its areas in
 * subordinate. The picker shows toString, so it is the plain name.
 */
data class Area(val name: String, val subordinate: ArrayList<Area>) {
    override fun toString() = name
}

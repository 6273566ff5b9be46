package com.torravik.shulian.model

import java.util.ArrayList

/**
 * The IP lookup's own answer (not a VO): data holds country, province, city, district and carrier.
 */
data class IpInfo(val ret: String, val ip: String, val data: ArrayList<Any>)

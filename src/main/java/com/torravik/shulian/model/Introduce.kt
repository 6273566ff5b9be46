/*
 * Immutable wrapper whose Info carries one introduce_text string.
 */
package com.torravik.shulian.model

data class Introduce (val info: Info) {
    data class Info(val introduce_text:String)
}

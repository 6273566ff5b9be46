/*
 * Wraps a single integer count inside an info field.
 */
package com.torravik.shulian.model

data class Number(val info: Info) {

    data class Info(val number: Int)

}

/*
 * Immutable wrapper whose Info carries one invitation_describe string.
 */
package com.torravik.shulian.model

data class Invitation(val info: Info) {
    data class Info(val invitation_describe:String)
}

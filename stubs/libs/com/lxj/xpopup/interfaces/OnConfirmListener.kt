// Stand-in for the XPopup library (not served): the confirm callback of XPopup.Builder.asConfirm.
package com.lxj.xpopup.interfaces

fun interface OnConfirmListener {
    fun onConfirm()
}

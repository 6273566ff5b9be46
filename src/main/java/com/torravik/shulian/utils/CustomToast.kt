/*
 * Shows styled Toasty messages from anywhere by routing each public call to show with a fixed
 * Type, using the current top activity as context.
 */
package com.torravik.shulian.utils

import com.blankj.utilcode.util.ActivityUtils
import es.dmoral.toasty.Toasty

object CustomToast {
    fun success(message: String) {
        show(message, Type.Success)
    }

    fun error(message: String) {
        show(message, Type.Error)
    }

    fun warning(message: String) {
        show(message, Type.Warning)
    }

    fun info(message: String) {
        show(message, Type.Info)
    }

    private fun show(message: String, type: Type) {
        val context = ActivityUtils.getTopActivity()
        // Normal has no public entry point; it and any other value fall to the plain toast.
        when (type) {
            Type.Success -> Toasty.success(context, message).show()
            Type.Error -> Toasty.error(context, message).show()
            Type.Warning -> Toasty.warning(context, message).show()
            Type.Info -> Toasty.info(context, message).show()
            else -> Toasty.normal(context, message).show()
        }
    }

    enum class Type {
        Success, Error, Warning, Info, Normal
    }
}

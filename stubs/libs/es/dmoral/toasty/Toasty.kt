// Stand-in for the Toasty library (not served): plain android.widget.Toast messages, one per kind.
// The toast text is exactly the message; a null context falls back to the Application.
package es.dmoral.toasty

import android.content.Context
import android.widget.Toast
import com.blankj.utilcode.util.Utils

object Toasty {
    @JvmStatic fun success(context: Context?, message: CharSequence): Toast = make(context, message)
    @JvmStatic fun error(context: Context?, message: CharSequence): Toast = make(context, message)
    @JvmStatic fun warning(context: Context?, message: CharSequence): Toast = make(context, message)
    @JvmStatic fun info(context: Context?, message: CharSequence): Toast = make(context, message)
    @JvmStatic fun normal(context: Context?, message: CharSequence): Toast = make(context, message)

    private fun make(context: Context?, message: CharSequence): Toast =
        Toast.makeText(context ?: Utils.getApp(), message, Toast.LENGTH_SHORT)
}

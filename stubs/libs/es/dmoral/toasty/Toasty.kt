/*
 * Stand-in for Toasty (styled toasts), which is not served here: error and success return plain
 * Toasts with the given text and duration.
 */
package es.dmoral.toasty

import android.content.Context
import android.widget.Toast

object Toasty {
    fun error(context: Context, message: Int, duration: Int): Toast =
        Toast.makeText(context, message, duration)

    fun success(context: Context, message: Int, duration: Int): Toast =
        Toast.makeText(context, message, duration)
}

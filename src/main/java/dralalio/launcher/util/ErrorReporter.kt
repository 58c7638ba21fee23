package dralalio.launcher.util

import android.content.Context
import android.util.Log
import android.widget.Toast
import dralalio.launcher.R

/**
 * Reports non-fatal errors to the log; showError tells the user that an action failed.
 */
object ErrorReporter {
    private const val TAG = "ErrorReporter"

    fun report(throwable: Throwable) {
        Log.e(TAG, "Non-fatal error", throwable)
    }

    fun showError(context: Context) {
        Toast.makeText(context, R.string.error_generic, Toast.LENGTH_SHORT).show()
    }
}

fun Throwable.report() = ErrorReporter.report(this)

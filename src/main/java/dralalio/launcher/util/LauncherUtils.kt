package dralalio.launcher.util

import android.app.PendingIntent
import android.content.Context
import android.content.Intent
import android.view.View

object LauncherUtils {
    /** A lazy value for one thread only, without locking. */
    fun <T> fastLazy(initializer: () -> T): Lazy<T> = lazy(LazyThreadSafetyMode.NONE, initializer)

    /**
     * Sends the PendingIntent, with a launch animation from [view] and [fillInIntent] merged in;
     * false when there is none or it was cancelled.
     */
    fun startPendingIntent(context: Context, view: View, pendingIntent: PendingIntent?, fillInIntent: Intent? = null): Boolean {
        if (pendingIntent == null) {
            return false
        }
        return try {
            pendingIntent.send(context, 0, fillInIntent, null, null, null, ViewTransitions.makeOptions(view))
            true
        } catch (e: PendingIntent.CanceledException) {
            false
        }
    }
}

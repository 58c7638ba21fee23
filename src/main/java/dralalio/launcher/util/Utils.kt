package dralalio.launcher.util

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.graphics.Rect
import android.os.Bundle

object Utils {
    fun Int.clamp(min: Int, max: Int): Int = if (this < min) min else if (this > max) max else this

    /** Starts the activity from the given bounds with the given options; outside an activity it gets a new task. */
    fun startActivity(context: Context, intent: Intent, rect: Rect?, bundle: Bundle?) {
        intent.sourceBounds = rect
        if (context !is Activity) intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
        context.startActivity(intent, bundle)
    }
}

/*
 * Registering at construction turns each time broadcast into a call to tick with the wall-clock
 * time at receipt; tick passes that timestamp to the registered listeners and may also be called
 * directly.
 */
package unnamed

import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.content.IntentFilter

/** Tells its listeners each minute and on each time or time zone change. */
class Clock(context: Context) {
    interface LaunchItem {
        fun onStateChangedAt(timestamp: Long)
    }

    private val listeners = Registry<LaunchItem>()

    init {
        // Time ticks arrive once a minute and reach only receivers registered in code, so the
        // receiver is registered here.
        val filter = IntentFilter(Intent.ACTION_TIME_TICK).apply {
            addAction(Intent.ACTION_TIME_CHANGED)
            addAction(Intent.ACTION_TIMEZONE_CHANGED)
        }
        context.registerReceiver(object : BroadcastReceiver() {
            override fun onReceive(context: Context, intent: Intent) = tick(System.currentTimeMillis())
        }, filter)
    }

    fun addListener(listener: LaunchItem) = listeners.register(listener)

    fun removeListener(listener: LaunchItem) = listeners.unregister(listener)

    fun tick(timestamp: Long) = listeners.forEach { it.onStateChangedAt(timestamp) }
}

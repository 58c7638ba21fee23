/*
 * Keeps the clock row's time and date texts. The constructor fills both from the current time, and
 * each clock state change reformats them from the given timestamp before notifying every
 * registered listener.
 */
package dralalio.launcher.imported

import android.content.Context
import android.text.format.DateFormat
import android.text.format.DateUtils
import unnamed.Clock
import unnamed.Registry
import java.util.Date

/** The clock row's texts, kept current by the clock; each update is passed to [listeners]. */
class ClockWidget(private val context: Context, private val listeners: Registry<ClockListener>) : Clock.LaunchItem {
    interface ClockListener {
        fun onClockUpdated()
    }

    var currentText: CharSequence = ""
        private set
    var dateText: CharSequence = ""
        private set

    init {
        update(System.currentTimeMillis())
    }

    override fun onStateChangedAt(timestamp: Long) {
        update(timestamp)
        // Listeners run after update, so they read the new texts.
        listeners.forEach { it.onClockUpdated() }
    }

    private fun update(timestamp: Long) {
        // Follows the device's 12- or 24-hour setting.
        currentText = DateFormat.getTimeFormat(context).format(Date(timestamp))
        dateText = DateUtils.formatDateTime(context, timestamp, DateUtils.FORMAT_SHOW_WEEKDAY or DateUtils.FORMAT_SHOW_DATE)
    }
}

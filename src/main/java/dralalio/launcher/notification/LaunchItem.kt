package dralalio.launcher.notification

import android.content.Context
import android.text.format.DateFormat
import java.util.Date

/** The time label of a notification: its `when` time in the user's time format. */
class LaunchItem(context: Context, private val time: Long) {
    val text: String? = DateFormat.getTimeFormat(context).format(Date(time))

    fun isWhenAfter(other: Long) = time > other
}

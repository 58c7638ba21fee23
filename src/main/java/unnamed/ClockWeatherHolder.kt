package unnamed

import android.view.View
import android.widget.TextView
import dralalio.launcher.R

/** The clock row's views; the clock, the date and the weather button each take clicks. */
class ClockWeatherHolder(view: View) : ItemAdapter.ItemHolder(view) {
    val clockView: TextView = view.findViewById(R.id.clock)
    val dateView: TextView = view.findViewById(R.id.date)

    init {
        // All three go through the holder's onClick to the bound row, along with the clicked view.
        for (id in intArrayOf(R.id.clock, R.id.date, R.id.weather_button)) {
            view.findViewById<View>(id).setOnClickListener { onClick(it) }
        }
    }

    /** Hides the texts that are empty. */
    fun updateLayout() {
        for (text in arrayOf(clockView, dateView)) {
            // Null text counts as empty.
            text.visibility = if (text.text.isNullOrEmpty()) View.GONE else View.VISIBLE
        }
    }
}

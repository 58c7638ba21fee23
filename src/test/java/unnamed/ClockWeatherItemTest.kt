/*
 * Drives the clock-and-weather row at the top of the home list. A clock tick scrolls the list back
 * to position 0 and rebinds the row with the clock widget's time and date. The row's height below
 * the clock matches the layout calculator's bottom spacing. Tapping the clock opens the alarms
 * screen, and tapping the date opens the calendar time URI. The weather button shows a toast while
 * the weather service has no data, and a forecast popup once it has some; neither weather tap
 * starts an activity.
 */
package unnamed

import android.os.Looper
import android.provider.AlarmClock
import android.view.View
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import dralalio.launcher.R
import dralalio.launcher.core.LauncherApplication
import dralalio.launcher.ui.HomeActivity
import dralalio.launcher.weather.WeatherForecastPopup
import org.junit.Assert.*
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowToast

@RunWith(RobolectricTestRunner::class)
class ClockWeatherItemTest {
    private val app = RuntimeEnvironment.getApplication() as LauncherApplication
    private val launcher = app.launcher

    @Test
    fun bindsTheClockAndOpensAlarmsCalendarAndWeather() {
        val list = Robolectric.buildActivity(HomeActivity::class.java).setup().get().findViewById<RecyclerView>(R.id.home_list)
        val scrolls = ArrayList<Int>()
        // Swaps in a layout manager that records each scrollToPosition call, so the scroll back to
        // the top after the tick can be seen.
        list.layoutManager = object : LinearLayoutManager(app) {
            override fun scrollToPosition(position: Int) = super.scrollToPosition(position).also { scrolls += position }
        }
        // A tick an hour on brings the home list back to the clock and rebinds it with the new time.
        launcher.clock.tick(System.currentTimeMillis() + 3_600_000)
        shadowOf(Looper.getMainLooper()).idle()
        assertEquals(listOf(0), scrolls)
        val holder = list.findViewHolderForAdapterPosition(0) as ClockWeatherHolder
        val clock = launcher.getClockWidget()
        assertEquals(listOf(clock.currentText, clock.dateText), listOf(holder.clockView.text, holder.dateView.text))
        // The row's height below the clock's top equals bottomSpacing, and the next check keeps
        // this from passing with both at zero.
        assertEquals(holder.itemView.bottom - holder.clockView.top, launcher.layoutCalculator.bottomSpacing)
        assertTrue(launcher.layoutCalculator.bottomSpacing > 0)

        fun click(id: Int) = holder.itemView.findViewById<View>(id).performClick()
        // Returns and removes the next recorded started activity, or null when none is left.
        fun started() = shadowOf(app).nextStartedActivity
        click(R.id.clock)
        assertEquals(AlarmClock.ACTION_SHOW_ALARMS, started().action)
        click(R.id.date)
        assertEquals("content://com.android.calendar/time", started().dataString)
        click(R.id.weather_button)
        // Without weather data the button only shows this toast.
        assertEquals(app.getString(R.string.weather_unavailable), ShadowToast.getTextOfLatestToast())
        launcher.weatherService.put("Sunny")
        click(R.id.weather_button)
        // The popup is found among the launcher's listeners, and single() fails if showing it
        // added more than one WeatherForecastPopup.
        val popup = launcher.listeners.filterIsInstance<WeatherForecastPopup>().single().popup
        assertEquals("Sunny", (popup.contentView as android.widget.TextView).text)
        // Null means neither weather tap started an activity.
        assertNull(started())
    }
}

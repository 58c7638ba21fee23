/*
 * Shows the clock and date text from the launcher's clock widget, and turns clicks on the clock,
 * date and weather views into an alarms screen, a calendar view or a weather forecast popup.
 * Binding fills both texts, asks the holder to update its layout, then reports a bottom spacing to
 * the launcher's layout calculator. A long press clears any current selection. Any two instances
 * compare equal, whatever their compact flag or slot.
 */
package unnamed

import android.content.ActivityNotFoundException
import android.content.Intent
import android.provider.AlarmClock
import android.provider.CalendarContract
import android.view.View
import dralalio.launcher.R
import dralalio.launcher.core.LauncherContext
import dralalio.launcher.util.TransitionOptions
import dralalio.launcher.util.Utils
import dralalio.launcher.util.report
import dralalio.launcher.util.prepareForLaunch
import dralalio.launcher.weather.WeatherForecastPopup

class ClockWeatherItem(launcherContext: LauncherContext,
                       private val compact: Boolean,
                       slot: Int
) : BaseItem(launcherContext, 2, 262784L, slot), PositionedSource {

    /**
     * Fetched once at construction; each bind reads its current clock and date text again.
     */
    private val clockWidget = launcherContext.getClockWidget()

    override fun bindViewHolder(holder: ItemAdapter.ItemHolder) {
        super.bindViewHolder(holder)
        (holder as ClockWeatherHolder).let { clockHolder ->
            clockHolder.clockView.text = clockWidget.currentText
            clockHolder.dateView.text = clockWidget.dateText
            clockHolder.updateLayout()

            // The spacing is the distance from the top of the first visible text view to the
            // item's bottom, with the clock preferred over the date. For example, an item bottom
            // of 300 and a clock top of 120 give 180. If neither view is visible, it is 0.
            launcher().layoutCalculator.let { calculator ->
                calculator.setBottomSpacing(when {
                    clockHolder.clockView.visibility == View.VISIBLE -> {
                        holder.itemView.bottom - clockHolder.clockView.top
                    }
                    clockHolder.dateView.visibility == View.VISIBLE -> {
                        holder.itemView.bottom - clockHolder.dateView.top
                    }
                    else -> 0
                })
            }
        }
    }

    override fun onItemClick(holder: ItemAdapter.ItemHolder, view: View) {
        super.onItemClick(holder, view)
        // When the layout type is 6, clicks do nothing beyond the base handling.
        if (homeConfig().layoutType == 6) return
        val intent = when (view.id) {
            R.id.clock -> Intent(AlarmClock.ACTION_SHOW_ALARMS)
            // Opens the calendar through its content URI with a "time" path segment appended.
            R.id.date -> Intent(Intent.ACTION_VIEW).also { intent ->
                intent.data = CalendarContract.CONTENT_URI.buildUpon().appendPath("time").build()
            }
            // The weather button is handled in place and returns, so it never reaches the shared
            // activity launch below.
            R.id.weather_button -> {
                if (launcher().settings.weather().isEnabled()) {
                    val source = launcher().weatherLoader.weatherSource

                    // If the weather loader has no source yet, the user gets an unavailable
                    // message and no popup.
                    if (source == null) {
                        context().showWeatherUnavailable()
                        return
                    }

                    launcher().listeners.add(
                            WeatherForecastPopup(launcher(), source, view)
                    )

                    launcher().analytics.logEvent("opened_weather_forecast")
                }
                return
            }
            else -> return
        }
        // A missing activity only shows a launch error; any other exception shows the same error
        // and is also reported.
        try {
            intent.prepareForLaunch()
            Utils.startActivity(context(), intent, null, TransitionOptions.makeOptions(view))
        } catch (e: ActivityNotFoundException) {
            context().showLaunchError()
        } catch (e: Exception) {
            context().showLaunchError()
            e.report()
        }
    }

    /**
     * A compact item spans 3 columns; otherwise it spans 1.
     */
    override fun getSpanCount() = if (compact) 3 else 1

    /**
     * Equality ignores compact and slot, so every clock-weather item matches any other.
     */
    override fun equals(other: Any?) = other is ClockWeatherItem

    override fun hashCode() = super.hashCode()

    override fun onItemLongClick(holder: ItemAdapter.ItemHolder, view: View): Boolean {
        // With items selected, the long press clears the selection and is consumed; otherwise it
        // is passed on.
        if (launcher().selection.size != 0) {
            launcher().selection.clear()
            return true
        }
        return false
    }

    override fun getPosition() = 0

    override fun toString() = "DgvlzxaVQN0"

}

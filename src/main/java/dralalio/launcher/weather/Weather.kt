package dralalio.launcher.weather

import android.view.View
import android.view.ViewGroup
import android.widget.PopupWindow
import android.widget.TextView
import dralalio.launcher.core.LauncherContext

/** A source of the weather forecast. */
interface WeatherSource {
    val forecast: CharSequence
}

/** Takes its weather source from the weather [service]: none while the service has no forecast. */
class WeatherLoader(private val service: WeatherService) {
    val weatherSource: WeatherSource? get() = service.source()
}

/** The forecast shown in a popup under [anchor]; it stays in the launcher's listeners while shown. */
class WeatherForecastPopup(private val launcher: LauncherContext, source: WeatherSource, anchor: View) {
    val popup = PopupWindow(TextView(anchor.context).apply { text = source.forecast },
        ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT, true)

    init {
        popup.setOnDismissListener { launcher.listeners.remove(this) }
        popup.showAsDropDown(anchor)
    }
}

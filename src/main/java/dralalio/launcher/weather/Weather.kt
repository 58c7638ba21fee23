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

/** Holds the weather source once one is handed to it; there is none until then. */
class WeatherLoader {
    var weatherSource: WeatherSource? = null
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

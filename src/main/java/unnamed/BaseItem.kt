package unnamed

import android.content.Context
import android.widget.Toast
import dralalio.launcher.R
import dralalio.launcher.core.LauncherContext
import dralalio.launcher.util.ErrorReporter

/**
 * A fixed home row that shows no item of its own, placed in the home list at [slot].
 */
abstract class BaseItem(launcher: LauncherContext, type: Int, flags: Long, private val slot: Int) :
    ItemSource(launcher, type, flags), PositionedSource {

    fun launcher(): LauncherContext = launcher

    fun context(): Context = launcher.context

    fun homeConfig(): HomeConfig = launcher.homeConfig

    /**
     * This fixed row's place in the home list, set once at construction.
     */
    override fun getSlot() = slot
}

/**
 * A short toast, shown from any Context receiver.
 */
fun Context.showWeatherUnavailable() = Toast.makeText(this, R.string.weather_unavailable, Toast.LENGTH_SHORT).show()

fun Context.showLaunchError() = ErrorReporter.showError(this)

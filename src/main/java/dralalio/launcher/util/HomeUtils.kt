package dralalio.launcher.util

import android.content.Context
import android.content.Intent
import android.content.res.Resources
import android.graphics.drawable.Drawable
import android.text.TextUtils
import android.util.Log
import android.view.View
import androidx.annotation.DrawableRes
import androidx.appcompat.content.res.AppCompatResources
import dralalio.launcher.core.LauncherContext
import unnamed.BaseItemController
import java.util.Locale

/** The icon of the home screen's Google button. */
class GoogleIcon(val drawable: Drawable)

/** The in-list search bar of a screen, with its icon. */
class SearchBar(context: Context, @DrawableRes iconRes: Int) {
    val icon: Drawable? = AppCompatResources.getDrawable(context, iconRes)
}

/** The screen header; the header row takes its available height. */
class HeaderView(private val launcher: LauncherContext) {
    fun getAvailableHeight() = launcher.layoutCalculator.availableHeight
}

/**
 * Refreshes the rows of [controller] (of whatever the adapter shows when null) while they are on
 * screen. The reason codes (4 list changed, 10 back pressed, 16 billing result) only name the cause.
 */
class RecyclerAdapter(private val launcher: LauncherContext, private val controller: BaseItemController?) {
    private val adapter get() = launcher.itemAdapter
    private val shown get() = adapter.currentHost != null && (controller == null || adapter.currentHost === controller)

    fun requestUpdate(reason: Int = 0) {
        if (shown) adapter.notifyDataSetChanged()
    }

    /** Builds the shown rows again from current data, the all-apps order included. */
    fun refresh() {
        if (!shown) return
        launcher.shortcutProvider.invalidateSorted()
        adapter.currentHost?.rebuild()
    }

    fun refreshItemAt(position: Int) {
        if (shown && position < adapter.itemCount) adapter.notifyItemChanged(position)
    }
}

/** Logs when the home screen opens, closes and becomes visible, with the screen orientation. */
object HomeAnalytics {
    private const val TAG = "HomeAnalytics"

    fun trackOpen(resources: Resources) = track("home_open", resources)

    fun trackClose(resources: Resources) = track("home_close", resources)

    fun trackVisible(resources: Resources) = track("home_visible", resources)

    private fun track(event: String, resources: Resources) {
        Log.i(TAG, "$event orientation=${resources.configuration.orientation}")
    }
}

object ViewSizes {
    fun setHeight(view: View, height: Int) {
        view.layoutParams = view.layoutParams.also { it.height = height }
    }
}

object LayoutUtils {
    /** True when the current locale lays out right to left. */
    fun isRtl() = TextUtils.getLayoutDirectionFromLocale(Locale.getDefault()) == View.LAYOUT_DIRECTION_RTL
}

/** Makes an app launch start its own task, or bring it to the front. */
fun Intent.prepareForLaunch(): Intent =
    addFlags(Intent.FLAG_ACTIVITY_NEW_TASK or Intent.FLAG_ACTIVITY_RESET_TASK_IF_NEEDED)

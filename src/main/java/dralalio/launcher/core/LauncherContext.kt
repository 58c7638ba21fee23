package dralalio.launcher.core

import android.content.Context
import android.content.SharedPreferences
import android.content.res.Resources
import dralalio.launcher.R
import dralalio.launcher.util.FavoritesLayoutCalculator
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.MainScope
import unnamed.ItemInfo

/**
 * The launcher's one service locator, made by [LauncherApplication]; it is also a coroutine scope
 * on the main thread.
 */
class LauncherContext(val context: Context) : CoroutineScope by MainScope() {
    val preferences: SharedPreferences =
        context.getSharedPreferences(context.packageName + "_preferences", Context.MODE_PRIVATE)
    val resources: Resources get() = context.resources
    val appContext = AppContext(this)
    val layoutCalculator = FavoritesLayoutCalculator(this)
    val analytics = Analytics()
    val currentTheme = ThemeSetting(R.style.AppTheme_Dialog)
    val selection: MutableList<ItemInfo> = ArrayList()

    // --- home screen, all-apps list, scrollbar, clock and widget rows ---

    // --- details popup and icons ---

    // --- notifications ---

    // --- items, save system, purchases, stream ---
}

typealias LauncherHost = LauncherContext

/** The theme the launcher's popups are drawn with. */
class ThemeSetting(val styleRes: Int)

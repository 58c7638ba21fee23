package unnamed

import android.content.Context
import dralalio.launcher.core.LauncherContext

/**
 * Base of the icon picker screens: it lists one row per icon, holds the row the user picked and
 * applies it.
 */
abstract class IconScreen(val launcher: LauncherContext, val id: Int) : IconScreenCallbacks {
    val context: Context get() = launcher.context

    /** Whether the screen is offered, under [editText]. */
    abstract val enabled: Boolean
    abstract val editText: CharSequence

    private var itemSources: List<IconItemSource> = emptyList()
    private var selection: IconItemSource? = null

    open fun onResume() {}

    open fun onPause() {}

    /** Picks [source]: its icon, from the cache or else from the pack, becomes the picked icon. */
    fun select(source: IconItemSource) {
        selection = source
        // Nothing is applied when neither the cache nor the pack has the icon, but the pick is
        // still kept.
        drawableOf(source.item.resId)?.let { setDrawable(it) }
    }

    /** The pack's drawable [resId], from the cache when it holds it. */
    fun drawableOf(resId: Int) = getCachedDrawable(resId) ?: getIconPack().getDrawableById(resId)

    /** True when a row was picked; subclasses then apply it. */
    open fun applySelection(): Boolean = selection != null

    /** The picked row; only after [applySelection] returned true. */
    fun getItemSource(): IconItemSource = selection!!

    fun getItemSources(): List<IconItemSource> = itemSources

    fun setItemSources(sources: List<IconItemSource>) {
        // Replaces the rows; the picked row is kept even if it is no longer among them.
        itemSources = sources
    }

    /** Builds the rows, off the main thread where it needs to. */
    abstract suspend fun updateHSIListAndScrollbarAsync()

    abstract fun onListsChanged(homescreenItems: List<ItemInfo>, dockItems: List<ItemInfo>, appsListItems: List<ItemInfo>)
}

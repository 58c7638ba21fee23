/*
 * Screen for picking one launcher item's icon from the first category of an icon pack's custom
 * icons. updateHSIListAndScrollbarAsync fills customIcons and builds one IconItemSource per icon.
 * A picked drawable goes into the launcher icon cache, and then applySelection updates the item.
 * onResume and onPause turn the settings showIcons flag on and off.
 */
package unnamed

import android.graphics.drawable.Drawable
import android.util.LruCache
import dralalio.launcher.R
import dralalio.launcher.core.LauncherContext
import dralalio.launcher.icon.BaseIconPack
import dralalio.launcher.icon.IconItemList
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

class SelectCustomIconScreen(
    launcherContext: LauncherContext,
    private val iconPack: BaseIconPack,
    private val item: ItemInfo,
) : IconScreen(launcherContext, 11), IconScreenCallbacks {
    override val enabled = true
    override val editText = context.getText(R.string.app_options_edit_icon)

    /**
     * Holds at most 100 drawables by id and evicts the least recently used one; cacheDrawable
     * writes to it and getCachedDrawable reads from it.
     */
    private val drawableCache = LruCache<Int, Drawable>(100)
    /**
     * Empty until updateHSIListAndScrollbarAsync runs, and scheduleIconLoad does nothing while it
     * is empty.
     */
    private var customIcons: List<IconItemList> = emptyList()

    override fun onPause() {
        super.onPause()

        launcher.settings.showIcons = false
    }

    override fun applySelection(): Boolean {
        if (super.applySelection()) {
            // The item is updated only when the base selection succeeds.
            launcher.itemManager.updateItem(item, getItemSource().item)

            return true
        }

        return false
    }

    override fun cacheDrawable(id: Int, drawable: Drawable) {
        drawableCache.put(id, drawable)
    }

    fun scheduleIconLoad() {
        if (customIcons.isEmpty()) return
        val task = IconLoadTask(launcher, getIconPack(), item, customIcons, this)

        launcher.taskQueue.add(task, noDelay = false)
    }

    override fun onListsChanged(
        homescreenItems: List<ItemInfo>,
        dockItems: List<ItemInfo>,
        appsListItems: List<ItemInfo>
    ) {

    }

    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        if (other !is SelectCustomIconScreen) return false
        if (!super.equals(other)) return false

        // equals and hashCode compare the same fields, the icon pack and the item, so they stay
        // consistent.
        if (getIconPack() != other.getIconPack()) return false
        if (item != other.item) return false

        return true
    }

    override fun hashCode(): Int {
        var result = super.hashCode()
        result = 31 * result + getIconPack().hashCode()
        result = 31 * result + item.hashCode()
        return result
    }

    override fun onResume() {
        super.onResume()

        launcher.settings.showIcons = true
    }

    override fun getCachedDrawable(id: Int): Drawable? {
        return drawableCache[id]
    }

    override fun getIconPack(): BaseIconPack {
        return iconPack
    }

    override fun setDrawable(drawable: Drawable) {
        // Caching the drawable before applySelection means the icon is already stored when the
        // item is updated.
        launcher.iconCache.put(item, drawable)

        applySelection()
    }

    override suspend fun updateHSIListAndScrollbarAsync() {
        val cachedCustomIcons = launcher.customIconHelper.getCustomIcons(iconPack)

        // The helper's stored list is used first; on a miss, the categories are loaded and stored.
        customIcons = cachedCustomIcons ?: loadCustomIcons()

        // Only the first category is shown; no categories or null items give an empty list.
        val iconItems = customIcons.firstOrNull()?.let { category ->
            category.items?.map { IconItemSource(launcher, this, it) }
        } ?: ArrayList<IconItemSource>(0)

        setItemSources(iconItems)
    }

    private suspend fun loadCustomIcons(): List<IconItemList> {
        // Reading the categories runs on the IO dispatcher, off the caller's thread.
        val iconPackCategories = withContext(Dispatchers.IO) {
            iconPack.getCategories()
        }

        // Stores the categories so later calls read them from the helper instead of loading them
        // again.
        launcher.customIconHelper.setCustomIcons(iconPack, iconPackCategories)

        return iconPackCategories
    }
}

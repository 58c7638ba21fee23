package unnamed

import dralalio.launcher.core.LauncherContext
import dralalio.launcher.icon.BaseIconPack
import dralalio.launcher.icon.IconItemList

/**
 * Loads the drawables of the icons shown (the first list) into the picker's cache, and stops once the
 * picker is no longer shown.
 */
class IconLoadTask(
    private val launcher: LauncherContext,
    private val pack: BaseIconPack,
    item: ItemInfo,
    private val lists: List<IconItemList>,
    private val callbacks: IconScreenCallbacks
) : Runnable {
    override fun run() {
        // Only the first list is preloaded; with no lists there is nothing to do.
        for (icon in lists.firstOrNull()?.items ?: return) {
            // Checked for each icon, so turning icons off ends the loop early.
            if (!launcher.settings.showIcons) return
            if (callbacks.getCachedDrawable(icon.resId) == null) {
                // Icons the pack lacks stay uncached and are tried again on the next run.
                pack.getDrawableById(icon.resId)?.let { callbacks.cacheDrawable(icon.resId, it) }
            }
        }
    }
}

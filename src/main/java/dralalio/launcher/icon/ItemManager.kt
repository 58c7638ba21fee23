package dralalio.launcher.icon

import dralalio.launcher.savesystem.IconCache
import unnamed.ItemInfo

/** Brings launcher items up to date after the user changed them. */
class ItemManager(private val iconCache: IconCache) {
    /** After [icon] was picked for [item], the item shows the drawable the icon cache holds for it. */
    fun updateItem(item: ItemInfo, icon: IconResource) {
        // When the cache has no drawable for the item, the item is left as it was.
        iconCache.get(item)?.let {
            item.setIcon(it)
            item.setLoaded(true)
        }
    }
}

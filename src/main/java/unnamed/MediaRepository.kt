package unnamed

import dralalio.launcher.core.LauncherContext

/** The items of the media row, in their order, saved in the launcher database with the shortcuts. */
class MediaRepository(private val launcher: LauncherContext) {
    /**
     * Null until the first read or save. After that the cached list is served and the database is
     * not read again. On that first read, saved entries whose shortcut is no longer found are
     * dropped.
     */
    private var chosen: List<ItemInfo>? = null

    /** Read from the database at first use. */
    val items: List<ItemInfo>
        get() = chosen ?: launcher.database.saveDao.loadMedia().mapNotNull { launcher.shortcutProvider.getShortcut(it) }
            .also { chosen = it }

    /**
     * Appends at the end, so a new item takes the last index, and the whole list is saved again.
     */
    fun addItem(info: ItemInfo) = saveItems(items + info)

    fun saveItems(items: List<ItemInfo>) {
        // A copy, so later changes to the caller's list do not alter the cache.
        chosen = ArrayList(items)
        launcher.database.saveDao.saveMedia(items)
    }
}

/** The launcher's item lists. */
class Repositories(launcher: LauncherContext) {
    val mediaRepository = MediaRepository(launcher)
}

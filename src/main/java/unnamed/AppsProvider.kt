package unnamed

import dralalio.launcher.core.LauncherContext

/** Home rows for the placed items that are not widgets, in slot 4. */
class AppsProvider(launcher: LauncherContext, homeScreen: HomeScreenController) : HomeSection(launcher, homeScreen) {
    /**
     * Everything placed except FolderEntry; WidgetProvider takes exactly those, so each item lands
     * in one of the two.
     */
    override fun getItems(): List<ItemInfo> = launcher.widgetSource.allItems.filter { it !is FolderEntry }

    /**
     * An item that is not placed gets no row, because rankOf returns null.
     */
    override fun createItemViewModel(info: ItemInfo): ItemViewModel? =
        if (info is FolderEntry) null else launcher.widgetSource.rankOf(info)?.let { ItemViewModel(launcher, 4, it, info) }
}

/** Home rows for the placed widgets, in slot 5. */
class WidgetProvider(launcher: LauncherContext, homeScreen: HomeScreenController) : HomeSection(launcher, homeScreen) {
    override fun getItems(): List<ItemInfo> = launcher.widgetSource.allItems.filterIsInstance<FolderEntry>()

    override fun createItemViewModel(info: ItemInfo): ItemViewModel? =
        if (info !is FolderEntry) null else launcher.widgetSource.rankOf(info)?.let { ItemViewModel(launcher, 5, it, info) }
}

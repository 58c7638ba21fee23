package unnamed

import android.appwidget.AppWidgetManager
import android.content.pm.LauncherApps
import android.os.Process
import dralalio.launcher.core.LauncherContext
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import ninja.sesame.lib.bridge.v1.SesameBridge

/**
 * The list of the folder with id [folder], shown over [parent]: folder 5 holds a widget preview per
 * app that offers widgets; folders 1 and 2 follow the index's type codes, the saved folders and the
 * shortcuts, as item rows (the saved shortcuts, then the apps' and Sesame's).
 */
class FolderScreen(launcher: LauncherContext, private val folder: Int, parent: BaseItemController?) :
    BaseScreen(launcher, folder, emptyArray(), parent) {
    init {
        onCreated()
    }

    override suspend fun updateHSIListAndScrollbarAsync() {
        // The provider reads and package queries run on IO; updateItems then runs back on the
        // launcher's dispatcher.
        val rows = withContext(Dispatchers.IO) {
            val index = host.shortcutProvider
            when (folder) {
                5 -> widgetRows()
                1 -> index.getFolders().map { ItemEntryHolder(host, 0, it) }
                // Sesame shortcuts are numbered from 1 in list order.
                2 -> index.getShortcuts().map { ItemEntryHolder(host, 0, it) } + appShortcuts() +
                    SesameBridge.shortcuts.mapIndexed { i, it -> ItemEntryHolder(host, 0, SesameShortcutItem(host.appContext, it, i + 1)) }
                else -> emptyList()
            }
        }
        updateItems(rows)
        // Sends no section entries, so the scrollbar has nothing to index here; this must follow
        // updateItems.
        updateScrollbar(emptyList())
    }

    /** The installed apps' shortcuts that LauncherApps gives a launcher allowed to read them. */
    private fun appShortcuts(): List<ItemSource> {
        val launcherApps = context().getSystemService(LauncherApps::class.java)
        // Without shortcut host permission, getShortcuts throws SecurityException, so the
        // permission is checked first.
        if (!launcherApps.hasShortcutHostPermission()) return emptyList()
        val query = LauncherApps.ShortcutQuery().setQueryFlags(LauncherApps.ShortcutQuery.FLAG_MATCH_DYNAMIC or
            LauncherApps.ShortcutQuery.FLAG_MATCH_MANIFEST or LauncherApps.ShortcutQuery.FLAG_MATCH_PINNED)
        // Only the current profile's shortcuts are listed; a null result becomes an empty list.
        return launcherApps.getShortcuts(query, Process.myUserHandle()).orEmpty()
            .map { AppShortcutRow(host, ShortcutItem(host.appContext, host.iconCache, it)) }
    }

    /** AppWidgetManager's installed providers, grouped by the app that offers them. */
    private fun widgetRows(): List<ItemSource> {
        val data = ItemData(context())
        // One row per package, with that package's widgets in provider order.
        return AppWidgetManager.getInstance(context()).installedProviders.groupBy { it.provider.packageName }
            .map { (pkg, widgets) -> WidgetPrimaryPreview(host, data, data.packageManager.getApplicationInfo(pkg, 0), widgets) }
    }
}

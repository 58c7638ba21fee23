package unnamed

import android.appwidget.AppWidgetManager
import dralalio.launcher.core.LauncherContext
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

/**
 * The list of the folder with id [folder], shown over [parent]: folder 5 holds a widget preview per
 * app that offers widgets; folders 1 and 2 follow the index's type codes, the saved folders and the
 * shortcuts, as item rows.
 */
class FolderScreen(launcher: LauncherContext, private val folder: Int, parent: BaseItemController?) :
    BaseScreen(launcher, folder, emptyArray(), parent) {
    init {
        onCreated()
    }

    override suspend fun updateHSIListAndScrollbarAsync() {
        val rows = withContext(Dispatchers.IO) {
            val index = host.shortcutProvider
            when (folder) {
                5 -> widgetRows()
                1 -> index.getFolders().map { ItemEntryHolder(host, 0, it) }
                2 -> index.getShortcuts().map { ItemEntryHolder(host, 0, it) }
                else -> emptyList()
            }
        }
        updateItems(rows)
        updateScrollbar(emptyList())
    }

    /** AppWidgetManager's installed providers, grouped by the app that offers them. */
    private fun widgetRows(): List<ItemSource> {
        val data = ItemData(context())
        return AppWidgetManager.getInstance(context()).installedProviders.groupBy { it.provider.packageName }
            .map { (pkg, widgets) -> WidgetPrimaryPreview(host, data, data.packageManager.getApplicationInfo(pkg, 0), widgets) }
    }
}

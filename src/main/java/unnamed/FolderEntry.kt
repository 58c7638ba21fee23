package unnamed

import android.graphics.drawable.Drawable
import android.os.Bundle
import android.view.View
import dralalio.launcher.core.AppContext
import dralalio.launcher.core.LauncherContext
import dralalio.launcher.core.SaveData
import dralalio.launcher.savesystem.sql.SqlChange
import dralalio.launcher.scrollbar.ScrollbarController
import dralalio.launcher.util.ComponentKey

/** A folder or widget entry placed on the home screen; it has no icon of its own and starts nothing. */
class FolderEntry(appContext: AppContext, spec: SaveData.FolderSpec) : ItemInfo(
    appContext,
    ComponentKey(appContext.context.packageName, appContext.getUser().getUserHandle()),
    SqlChange(spec.id, 1)
) {
    init {
        // Takes the default scrollbar section, so folders are not filed under a letter the way
        // apps are.
        configure(spec.id, spec.label, spec.label, null, spec.flags, ScrollbarController.defaultType, 0, spec.position)
    }

    /**
     * Null, so callers must handle an item that has no icon.
     */
    override fun getIcon(): Drawable? = null

    override fun isSelectable() = false

    override fun open(context: LauncherContext, source: View?, anchor: ItemSource?, bundle: Bundle?) {
    }
}

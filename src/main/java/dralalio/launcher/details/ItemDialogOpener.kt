package dralalio.launcher.details

import android.app.Activity
import dralalio.launcher.core.LauncherContext
import unnamed.ItemInfo

/** Opens an item from one of its popups. */
class ItemDialogOpener {
    /** Opens [item] the way the item itself opens, growing out of the popup's window. */
    fun open(launcher: LauncherContext, activity: Activity, item: ItemInfo) {
        // The popup's decor view, its whole window, is what the item opens from.
        item.open(launcher, activity.window.decorView)
    }
}

package dralalio.launcher.core

import dralalio.launcher.util.Utils
import unnamed.AppSlot
import unnamed.ItemInfo
import unnamed.ItemSource
import unnamed.Shortcut

/** Starts launcher items: an app's launcher activity or a shortcut's intent, counting each start as a use. */
class ItemOpener {
    fun open(launcher: LauncherContext, item: ItemInfo, source: ItemSource?) {
        val intent = when (item) {
            is AppSlot -> item.intent
            is Shortcut -> item.intent
            else -> return
        }
        Utils.startActivity(launcher.context, intent, null, null)
        // Counted only after the start call returns, then saved at once.
        item.setUsageCount(item.getUsageCount() + 1)
        launcher.database.saveDao.save(item)
    }
}

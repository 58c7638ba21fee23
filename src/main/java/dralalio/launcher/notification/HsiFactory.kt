package dralalio.launcher.notification

import dralalio.launcher.core.LauncherContext
import unnamed.HomeInfoHsi
import unnamed.ItemViewModel

/** Makes the home rows of provider items. */
class HsiFactory(private val launcher: LauncherContext) {
    /**
     * A new row each call; nothing is cached.
     */
    fun create(model: ItemViewModel) = HomeInfoHsi(launcher, model)

    /** What the notification row shows: the newest notification. */
    class NotificationInfo(val entry: NotificationEntry)
}

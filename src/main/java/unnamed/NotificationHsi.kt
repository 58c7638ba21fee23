package unnamed

import android.view.View
import dralalio.launcher.core.LauncherContext
import dralalio.launcher.notification.HsiFactory
import dralalio.launcher.notification.NotificationEntry

/** The notification row of the home list, in slot 2; a click opens the notification. */
class NotificationHsi(launcher: LauncherContext, info: HsiFactory.NotificationInfo) :
    ItemSource(launcher, 6), PositionedSource {
    var info: HsiFactory.NotificationInfo? = info
        private set

    override fun getSlot() = 2

    fun clearInfo() {
        info = null
    }

    fun updateEntry(entry: NotificationEntry) {
        info = HsiFactory.NotificationInfo(entry)
    }

    /** Binds the collapsed notification under its app's label. */
    override fun onBindViewHolderInternal(holder: ItemAdapter.ItemHolder) {
        val entry = info?.entry ?: return
        val pm = context.packageManager
        val app = runCatching { pm.getApplicationLabel(pm.getApplicationInfo(entry.hostInfo.statusBarNotification.packageName, 0)) }
        entry.bindContent(NotificationGroup(app.getOrNull()), NotificationAdapter.CollapsedViewHolder(holder.itemView))
    }

    override fun onItemClick(holder: ItemAdapter.ItemHolder, view: View) {
        info?.entry?.onClick2(view)
    }
}

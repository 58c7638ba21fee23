package unnamed

import android.view.View
import dralalio.launcher.core.LauncherContext
import dralalio.launcher.notification.HsiFactory
import dralalio.launcher.notification.NotificationEntry

/**
 * The notification row of the home list, in slot 2; a click opens the notification, a long press
 * shows it expanded (type 20) or collapsed again. A newer entry shows collapsed.
 */
class NotificationHsi(launcher: LauncherContext, info: HsiFactory.NotificationInfo) :
    ItemSource(launcher, 6), PositionedSource {
    /**
     * Null once cleared; binding and clicking then do nothing.
     */
    var info: HsiFactory.NotificationInfo? = info
        private set
    /**
     * Reset to collapsed whenever a new entry arrives.
     */
    private var expanded = false

    /**
     * The type follows [expanded], so a toggle rebinds the row under the other type.
     */
    override val type get() = if (expanded) 20 else 6

    override fun getSlot() = 2

    fun clearInfo() {
        info = null
    }

    fun updateEntry(entry: NotificationEntry) {
        info = HsiFactory.NotificationInfo(entry)
        // A newer entry starts collapsed, whatever the old one showed.
        expanded = false
    }

    /** Binds the expanded notification with its chips, or the collapsed one under its app's label. */
    override fun onBindViewHolderInternal(holder: ItemAdapter.ItemHolder) {
        val entry = info?.entry ?: return
        if (expanded) {
            entry.expandedContent()
            // The expanded layout has no reply row of its own, so the reply action keeps its chip.
            return entry.bindExpandedContent(NotificationAdapter.ExpandedViewHolder(holder.itemView), false)
        }
        val pm = context.packageManager
        // A package that can't be found throws NameNotFoundException. That is caught, and the row
        // gets a null label instead.
        val appLabel = runCatching { pm.getApplicationLabel(pm.getApplicationInfo(entry.hostInfo.statusBarNotification.packageName, 0)) }
        entry.bindContent(NotificationGroup(appLabel.getOrNull()), NotificationAdapter.CollapsedViewHolder(holder.itemView))
    }

    override fun onItemClick(holder: ItemAdapter.ItemHolder, view: View) {
        info?.entry?.onClick(view)
    }

    override fun onItemLongClick(holder: ItemAdapter.ItemHolder, view: View): Boolean {
        // Flipping changes [type]. The row is then notified as changed so it binds again with the
        // other layout.
        expanded = !expanded
        launcher.itemAdapter.onChanged(holder.bindingAdapterPosition)
        return true
    }
}

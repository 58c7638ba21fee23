package dralalio.launcher.notification

import android.service.notification.NotificationListenerService
import android.service.notification.StatusBarNotification
import dralalio.launcher.core.LauncherContext

/**
 * The launcher's notifications, one entry per posted notification, kept by [NotificationListener].
 * After each change the listeners get the newest entry that can be shown (null when none is left).
 */
class NotificationStore(private val host: LauncherContext) {
    private val entries = ArrayList<NotificationEntry>()
    private val listeners = ArrayList<(NotificationEntry?) -> Unit>()

    /** Adds the listener and tells it the entry shown now. */
    fun addListener(listener: (NotificationEntry?) -> Unit) {
        listeners.add(listener)
        // A new listener learns the current state at once, without waiting for the next change.
        listener(newest())
    }

    fun removeListener(listener: (NotificationEntry?) -> Unit) {
        listeners.remove(listener)
    }

    /** Adds the entry for a posted notification, replacing the one with the same key. */
    fun add(sbn: StatusBarNotification, ranking: NotificationListenerService.Ranking) {
        // The entry's timestamp is the post time, which newest() orders by.
        val entry = NotificationEntry(sbn, host, ranking, sbn.postTime)
        entry.buildCollapsedContent()
        // The earlier equal entry is dropped first, so a repost leaves one entry and moves it to
        // the end of the list.
        entries.remove(entry)
        entries.add(entry)
        notifyListeners()
    }

    /**
     * The group's other entry: its summary, when [entry] is the last child left in the group, so
     * cancelling the child cancels the summary too. Null otherwise.
     */
    fun getEntry(entry: NotificationEntry): NotificationEntry? {
        val groupKey = entry.hostInfo.statusBarNotification.groupKey
        // singleOrNull gives null when the group has no other entry or more than one, so a summary
        // is returned only beside a lone child.
        return entries.filter { it != entry && it.hostInfo.statusBarNotification.groupKey == groupKey }
            .singleOrNull()?.takeIf { it.isGroupSummaryFlag }
    }

    /**
     * Drops the entry of the notification. The listener service passes true and its ranking, a
     * local removal (a cancel that failed) false and null; either way the entry goes.
     */
    fun remove(sbn: StatusBarNotification, fromListener: Boolean, rankingMap: NotificationListenerService.RankingMap?) {
        // Listeners are told only when an entry actually went. fromListener and rankingMap do not
        // change what happens here.
        if (entries.removeAll { it.hasSameKey(sbn) }) {
            notifyListeners()
        }
    }

    /** Rebuilds the entries whose ranking changed. */
    fun updateRanking(rankingMap: NotificationListenerService.RankingMap) {
        // Iterates over a copy because add() removes and re-adds entries during the loop.
        for (entry in entries.toList()) {
            val ranking = NotificationListenerService.Ranking()
            // Entries whose key the map lacks keep their old ranking.
            if (rankingMap.getRanking(entry.key, ranking) && !entry.isSameRanking(ranking)) {
                add(entry.hostInfo.statusBarNotification, ranking)
            }
        }
    }

    /**
     * Among displayable entries, the one with the latest post time. Null when none is displayable.
     */
    private fun newest() = entries.filter { it.isDisplayable }.maxByOrNull { it.timestamp }

    private fun notifyListeners() {
        val newest = newest()
        listeners.forEach { it(newest) }
    }
}

package dralalio.launcher.notification

import android.service.notification.NotificationListenerService
import android.service.notification.StatusBarNotification
import dralalio.launcher.core.LauncherApplication

/** Receives the device's notifications and keeps the launcher's notification store in step. */
class NotificationListener : NotificationListenerService() {
    /**
     * Read through the application on every access rather than held, so the service always reaches
     * the store the launcher currently has.
     */
    private val store get() = (application as LauncherApplication).launcher.notificationStore

    override fun onListenerConnected() {
        instance = this
        // Replays the notifications already showing, each with the current ranking, so the store
        // starts from what the shade holds. When activeNotifications is null, nothing is replayed.
        activeNotifications?.forEach { onNotificationPosted(it, currentRanking) }
    }

    override fun onListenerDisconnected() {
        instance = null
    }

    /** The ranking map handed in is the one the platform posted the notification with. */
    override fun onNotificationPosted(sbn: StatusBarNotification, rankingMap: RankingMap?) {
        // With a null map or an unknown key, getRanking leaves the Ranking unfilled, and that
        // empty ranking is stored.
        store.add(sbn, Ranking().also { rankingMap?.getRanking(sbn.key, it) })
    }

    override fun onNotificationRankingUpdate(rankingMap: RankingMap) {
        store.updateRanking(rankingMap)
    }

    override fun onNotificationRemoved(sbn: StatusBarNotification, rankingMap: RankingMap?) {
        store.remove(sbn, true, rankingMap)
    }

    companion object {
        private var instance: NotificationListener? = null

        /** The connected service, or null while it is not connected. */
        fun getInstance(): NotificationListener? = instance
    }
}

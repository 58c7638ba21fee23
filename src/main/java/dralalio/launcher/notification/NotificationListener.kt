package dralalio.launcher.notification

import android.service.notification.NotificationListenerService
import android.service.notification.StatusBarNotification
import dralalio.launcher.core.LauncherApplication

/** Receives the device's notifications and keeps the launcher's notification store in step. */
class NotificationListener : NotificationListenerService() {
    private val store get() = (application as LauncherApplication).launcher.notificationInfo

    override fun onListenerConnected() {
        instance = this
        activeNotifications?.forEach { onNotificationPosted(it) }
    }

    override fun onListenerDisconnected() {
        instance = null
    }

    override fun onNotificationPosted(sbn: StatusBarNotification) {
        store.add(sbn, Ranking().also { currentRanking?.getRanking(sbn.key, it) })
    }

    override fun onNotificationRemoved(sbn: StatusBarNotification) {
        store.remove(sbn, true, currentRanking)
    }

    companion object {
        private var instance: NotificationListener? = null

        /** The connected service, or null while it is not connected. */
        fun getInstance(): NotificationListener? = instance
    }
}

package dralalio.launcher.util

import android.service.notification.StatusBarNotification

/** The posted notification behind an entry. */
class NotificationInfo(val statusBarNotification: StatusBarNotification)

package dralalio.launcher.notification

import android.app.Notification
import android.app.PendingIntent
import android.app.RemoteInput

/** The inline-reply action of an entry: its free-form RemoteInput and up to 3 reply choices. */
class QuickReply(
    val entry: NotificationEntry,
    val item: ItemInfo,
    val action: Notification.Action,
    val pendingIntent: PendingIntent,
    val remoteInput: RemoteInput,
    val choices: List<CharSequence>
)

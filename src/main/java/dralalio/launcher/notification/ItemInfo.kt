package dralalio.launcher.notification

import android.app.Notification
import android.app.PendingIntent
import android.content.Context
import android.graphics.drawable.Drawable

/** One action button of a notification (regular, wearable or smart action), shown as a chip. */
class ItemInfo(val action: Notification.Action, val label: CharSequence?, val icon: Drawable?) {
    /**
     * Read from the action on each access; null when the action has no intent.
     */
    val pendingIntent: PendingIntent? get() = action.actionIntent

    /**
     * Plain actions get a null icon; only smart actions load theirs, with the given context.
     */
    companion object {
        /** Null for an action without a title, which would give an empty chip. */
        fun fromAction(action: Notification.Action): ItemInfo? =
            if (action.title.isNullOrEmpty()) null else ItemInfo(action, action.title, null)

        /** Smart actions are shown with their own icon. */
        fun fromSmartAction(action: Notification.Action, context: Context): ItemInfo =
            ItemInfo(action, action.title, action.getIcon()?.loadDrawable(context))
    }
}

package dralalio.launcher.notification

import android.app.Notification

/**
 * Templates are matched by full class name, the form the platform stores as a notification's
 * template.
 */
object NotificationCategories {
    /** The styles whose content NotificationEntry can show; custom-view styles are not among them. */
    val supportedTemplates: Set<String> = setOf(
        Notification.BigTextStyle::class.java.name,
        Notification.BigPictureStyle::class.java.name,
        Notification.InboxStyle::class.java.name,
        Notification.MessagingStyle::class.java.name,
        Notification.MediaStyle::class.java.name
    )

    /** Background and system categories, shown at the low display level. */
    val lowPriorityCategories: Set<String> = setOf(
        Notification.CATEGORY_PROGRESS,
        Notification.CATEGORY_SERVICE,
        Notification.CATEGORY_STATUS,
        Notification.CATEGORY_SYSTEM,
        Notification.CATEGORY_TRANSPORT,
        Notification.CATEGORY_PROMO,
        Notification.CATEGORY_RECOMMENDATION
    )
}

package unnamed

/** The app or group a notification row is listed under; its label heads the collapsed row. */
class NotificationGroup(val label: CharSequence?)

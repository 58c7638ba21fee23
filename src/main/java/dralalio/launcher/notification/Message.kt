package dralalio.launcher.notification

import android.os.Bundle
import android.os.Parcelable
import androidx.core.app.Person
import dralalio.launcher.util.DeviceModel

/** One MessagingStyle message; [person] is its sender, null for the user's own messages. */
class Message(val text: CharSequence, val person: Person?) {
    val sender: CharSequence? get() = person?.name

    companion object {
        /**
         * Reads the bundles the platform writes under EXTRA_MESSAGES, as
         * Notification.MessagingStyle.Message.getMessagesFromBundleArray does: a bundle needs "text"
         * and "time"; the sender is "sender_person", else a Person named by "sender".
         */
        fun fromBundles(bundles: Array<out Parcelable?>): List<Message> = bundles.mapNotNull { bundle ->
            if (bundle !is Bundle || !bundle.containsKey("time")) return@mapNotNull null
            // A non-Bundle, or a bundle without "time" or "text", is dropped, not shown empty.
            val text = bundle.getCharSequence("text") ?: return@mapNotNull null
            // sender_person is read only when DeviceModel.hasPerson; otherwise only the plain
            // sender name is used.
            val person = if (DeviceModel.hasPerson) {
                bundle.getParcelable<android.app.Person>("sender_person")?.let { Person.fromAndroidPerson(it) }
            } else {
                null
            }
            // With neither key the person is null, as for the user's own messages.
            Message(text, person ?: bundle.getCharSequence("sender")?.let { Person.Builder().setName(it).build() })
        }
    }
}

package dralalio.launcher.notification

import android.content.Context
import android.graphics.drawable.Drawable
import androidx.core.app.Person

/** A run of consecutive messages from one sender. */
class MessageGroup(val sender: CharSequence?, first: Message) {
    /**
     * Never empty: it starts with the first message.
     */
    val messages: MutableList<Message> = arrayListOf(first)
    /**
     * Taken from the first message; messages added later do not change it.
     */
    val person: Person? = first.person

    fun add(message: Message) {
        messages.add(message)
    }

    /** The sender's avatar, or null when the sender has none, so the notification's own large icon stays. */
    fun getIcon(context: Context, color: Int): Drawable? = person?.icon?.loadDrawable(context)
}

package dralalio.launcher.notification

import android.app.PendingIntent
import android.app.RemoteInput
import android.content.Context
import android.content.Intent
import android.os.Bundle
import dralalio.launcher.util.ErrorReporter
import dralalio.launcher.util.Utils

/** Opens and sends the inline replies of notifications. */
class QuickReplies(private val context: Context) {
    /** The reply last opened; [QuickReplyActivity] asks for its text. */
    var pending: QuickReply? = null
        private set

    fun openWith(reply: QuickReply): Boolean {
        // Set before the activity starts because its onCreate reads it. A later openWith replaces
        // a reply that was never sent.
        pending = reply
        Utils.startActivity(context, Intent(context, QuickReplyActivity::class.java), null, null)
        return true
    }

    /** Sends [text] to the app as the result of the reply's RemoteInput. */
    fun sendReply(reply: QuickReply, text: CharSequence): Boolean {
        val intent = Intent()
        val results = Bundle().apply { putCharSequence(reply.remoteInput.resultKey, text) }
        // Puts the bundle on the intent in the form the app reads through its RemoteInput, under
        // the input's resultKey.
        RemoteInput.addResultsToIntent(arrayOf(reply.remoteInput), intent, results)
        return try {
            reply.pendingIntent.send(context, 0, intent)
            true
        } catch (e: PendingIntent.CanceledException) {
            ErrorReporter.report(e)
            false
        }
    }
}

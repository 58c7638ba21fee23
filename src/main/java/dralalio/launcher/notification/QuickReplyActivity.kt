/*
 * Shows a one-line text field for the reply held in QuickReplies.pending, titled with the action's
 * title and hinted with the RemoteInput's label. When the keyboard fires an editor action, it
 * hands the typed text to QuickReplies.sendReply and closes.
 */
package dralalio.launcher.notification

import android.os.Bundle
import android.view.inputmethod.EditorInfo
import android.widget.EditText
import androidx.appcompat.app.AppCompatActivity
import dralalio.launcher.core.LauncherApplication

/** Asks for the text of the reply that [QuickReplies.openWith] opened and sends it on the keyboard's send key. */
class QuickReplyActivity : AppCompatActivity() {
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        val quickReplies = LauncherApplication.get(this).quickReplies
        // With no pending reply, the activity closes at once and shows nothing.
        val reply = quickReplies.pending ?: return finish()
        title = reply.action.title
        setContentView(EditText(this).apply {
            hint = reply.remoteInput.label
            isSingleLine = true
            imeOptions = EditorInfo.IME_ACTION_SEND
            // Any editor action id reaches this listener, not only IME_ACTION_SEND; returning true
            // marks the action as handled.
            setOnEditorActionListener { view, _, _ ->
                quickReplies.sendReply(reply, view.text.toString())
                finish()
                true
            }
        })
    }
}

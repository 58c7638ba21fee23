/*
 * Broadcasts the current screen as a named variable through one shared intent, whose value extra
 * is overwritten on each call; null maps to -1, 0 and 1 pass through, and every other index
 * becomes 2.
 */
package dralalio.launcher.util

import android.content.Context
import android.content.Intent

object KustomBroadcaster {

    private val screenVarIntent = Intent("org.kustom.action.SEND_VAR").apply {
        putExtra("org.kustom.action.EXT_NAME", "niagara-launcher")
        putExtra("org.kustom.action.VAR_NAME", "screen")
    }

    @JvmStatic
    fun sendScreenVariable(context: Context, screenIndex: Int?) = context.sendBroadcast(
        screenVarIntent.putExtra(
            "org.kustom.action.VAR_VALUE",
            when(screenIndex) {
                null -> -1
                0 -> 0
                1 -> 1
                else -> 2
            }
        )
    )

}

package dralalio.launcher.core

import android.content.Context
import dralalio.launcher.util.Utils
import ninja.sesame.lib.bridge.v1.SesameShortcut

/** Hands clicks on outside providers' shortcuts on to the app that offers them. */
class Providers(private val context: Context) {
    /** Starts the shortcut's app, or the Sesame app for shortcuts without a package. */
    fun onShortcutClicked(shortcut: SesameShortcut) {
        // A shortcut without a package goes to a fixed default package.
        val pkg = shortcut.packageName ?: "ninja.sesame.app.edge"
        // Nothing starts when that package is not installed or has no launcher activity.
        val intent = context.packageManager.getLaunchIntentForPackage(pkg) ?: return
        Utils.startActivity(context, intent, null, null)
    }
}

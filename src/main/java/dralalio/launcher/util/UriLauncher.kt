/*
 * Opens a URL by passing an ACTION_VIEW intent to Utils.startActivity, together with optional
 * on-screen bounds and transition options. openUrl takes both from the given view, while
 * openUrlWithBounds defaults to no bounds and to options made from the context.
 */
package dralalio.launcher.util

import android.content.Context
import android.content.Intent
import android.graphics.Rect
import android.net.Uri
import android.os.Bundle
import android.view.View

object UriLauncher {

    fun openUrl(context: Context, url: String, view: View?) {
        openUrlWithBounds(
            context,
            url,
            view?.boundsOnScreen,
            ViewTransitions.TransitionOptions.makeOptions(view)
        )
    }

    fun openUrlWithBounds(
        context: Context,
        url: String,
        rect: Rect? = null,
        bundle: Bundle? = ViewTransitions.TransitionOptions.makeOptions(context)
    ) = Utils.startActivity(context, buildViewIntent(url), rect, bundle)

    fun buildViewIntent(url: String) = Intent(
        Intent.ACTION_VIEW,
        Uri.parse(url)
    )
}

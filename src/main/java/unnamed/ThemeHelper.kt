/*
 * Tells whether the configuration's night-mode bits select the dark theme.
 */
package unnamed

import android.content.Context
import android.content.res.Configuration

object ThemeHelper {
    fun isDarkTheme(context: Context): Boolean =
        context.resources.configuration.uiMode and Configuration.UI_MODE_NIGHT_MASK == Configuration.UI_MODE_NIGHT_YES
}

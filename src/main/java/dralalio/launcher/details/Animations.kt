package dralalio.launcher.details

import android.content.Context

/** The launcher's animation timing. */
class Animations(context: Context) {
    /** Length of the reveal animations, in milliseconds: the platform's medium animation time. */
    val duration = context.resources.getInteger(android.R.integer.config_mediumAnimTime).toLong()
}

package dralalio.launcher.util

import android.os.Build

object Features {
    /** From Q on every inset kind matters, so insets are compared whole rather than top and bottom only. */
    val compareInsetsByReference = Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q
    val gestureInsetsSupported = Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q
}

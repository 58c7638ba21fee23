package dralalio.launcher.util

import android.graphics.Typeface

/** The launcher's text typeface; null keeps the default font. */
class Fonts(var typeface: Typeface? = null)

package unnamed

import androidx.core.graphics.ColorUtils

object ColorMath {
    /** The WCAG contrast ratio of [foreground] over the opaque [background], from 1 to 21. */
    fun contrastRatio(foreground: Int, background: Int): Double = ColorUtils.calculateContrast(foreground, background)
}

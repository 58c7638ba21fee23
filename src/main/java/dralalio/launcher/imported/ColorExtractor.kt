package dralalio.launcher.imported

import android.graphics.Color
import androidx.core.graphics.ColorUtils

/**
 * OR with 0xFF000000 makes the color opaque: 0 turns black, and 15% black over white is light
 * grey.
 */
object ColorExtractor {
    /**
     * A light background in the hue of [color]: the opaque color at 15% over white, light grey
     * when there is no color (0).
     */
    fun extractDominantColor(color: Int): Int = ColorUtils.blendARGB(Color.WHITE, color or 0xFF000000.toInt(), 0.15f)
}

package dralalio.launcher.util

import android.graphics.drawable.Drawable

object DrawableUtils {
    fun mutate(drawable: Drawable): Drawable = drawable.mutate()

    fun tint(drawable: Drawable?, color: Int): Drawable? = drawable?.mutate()?.also { it.setTint(color) }
}

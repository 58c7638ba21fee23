package unnamed

import android.graphics.drawable.Drawable
import dralalio.launcher.icon.BaseIconPack

/** What an icon picker offers the tasks and rows that load and pick its icons. */
interface IconScreenCallbacks {
    /**
     * Keyed by the pack's resource id, the same id that getCachedDrawable takes.
     */
    fun cacheDrawable(id: Int, drawable: Drawable)

    fun getCachedDrawable(id: Int): Drawable?

    /** The icon pack the icons come from. */
    fun getIconPack(): BaseIconPack

    /** Makes [drawable] the picked icon. */
    fun setDrawable(drawable: Drawable)
}

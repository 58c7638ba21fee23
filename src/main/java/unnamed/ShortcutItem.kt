/*
 * Adapts a platform ShortcutInfo to the ShortcutModel interface. Most getters read the matching
 * ShortcutInfo property directly. The user serial number is looked up through the app context's
 * user ids. The icon is fetched from the icon cache for the requested density.
 */
package unnamed

import android.content.ComponentName
import android.content.Intent
import android.content.pm.ShortcutInfo
import android.graphics.drawable.Drawable
import dralalio.launcher.core.AppContext
import dralalio.launcher.savesystem.IconCache

class ShortcutItem(private val appContext: AppContext,
                   private val iconCache: IconCache,
                   private val shortcutInfo: ShortcutInfo
) : ShortcutModel {

    init {
        shortcutInfo.extras
    }

    private var cached: Boolean = false

    override fun isCached() = cached

    override fun isDynamic() = shortcutInfo.isDynamic

    override fun getId(): String = shortcutInfo.id

    override fun getActivity(): ComponentName? = shortcutInfo.activity

    override fun getLongLabel() = shortcutInfo.longLabel

    override fun getRank(): Int = shortcutInfo.rank

    override fun getDisabledMessage() = shortcutInfo.disabledMessage

    /**
     * A null category set becomes an empty set, so callers never receive null here.
     */
    override fun getCategories(): Set<String> = shortcutInfo.categories ?: setOf()

    /**
     * Returns no intents; the ShortcutInfo is not consulted.
     */
    override fun getIntents(): Array<Intent> = emptyArray()

    override fun getPackageName(): String = shortcutInfo.`package`

    /** Maps the shortcut's user handle to a serial number. */
    override fun getUserSerialNumber(): Long = appContext.getUserIds().getSerialNumber(shortcutInfo.userHandle)

    override fun isEnabled() = shortcutInfo.isEnabled

    override fun isDeclaredInManifest() = shortcutInfo.isDeclaredInManifest

    override fun getShortLabel(): CharSequence? = shortcutInfo.shortLabel

    override fun getLastChangedTimestamp() = shortcutInfo.lastChangedTimestamp

    override fun isPinned() = shortcutInfo.isPinned

    /**
     * The cache lookup is keyed by the shortcut info together with the requested density.
     */
    override fun getIcon(density: Int): Drawable = iconCache.getIcon(shortcutInfo, density)
}

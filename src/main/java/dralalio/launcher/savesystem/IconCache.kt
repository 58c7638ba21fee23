package dralalio.launcher.savesystem

import android.content.Context
import android.content.pm.LauncherApps
import android.content.pm.ShortcutInfo
import android.graphics.drawable.Drawable
import unnamed.ItemInfo

/** Icons of launcher items: the custom icons the user picked and the icons of app shortcuts. */
class IconCache(private val context: Context) {
    /**
     * Keyed by the item itself, so lookups follow ItemInfo's equality.
     */
    private val customIcons = HashMap<ItemInfo, Drawable>()
    private val shortcutIcons = HashMap<String, Drawable>()

    /**
     * Every access is under the instance lock, so both maps can be used from several threads.
     */
    @Synchronized
    fun put(item: ItemInfo, icon: Drawable) {
        customIcons[item] = icon
    }

    @Synchronized
    fun get(item: ItemInfo): Drawable? = customIcons[item]

    /** The shortcut's icon at [density], loaded once; the app's default icon when the shortcut has none. */
    @Synchronized
    fun getIcon(shortcut: ShortcutInfo, density: Int): Drawable =
        shortcutIcons.getOrPut("${shortcut.`package`}/${shortcut.id}/${shortcut.userHandle}/$density") {
            // Loaded only on a miss. The key joins package, id, user and density, so each density
            // and user gets its own entry. A default icon is stored like a loaded one.
            context.getSystemService(LauncherApps::class.java).getShortcutIconDrawable(shortcut, density)
                ?: context.packageManager.defaultActivityIcon
        }
}

package dralalio.launcher.icon

import android.content.Context
import android.content.pm.PackageManager
import dralalio.launcher.core.LauncherContext
import org.xmlpull.v1.XmlPullParser

/** Keeps the icon pack the user chose. */
class IconPackManager {
    /**
     * The stored name iconPack was built for; both null means no pack is stored.
     */
    private var packageName: String? = null
    private var iconPack: IconPack? = null

    /** Makes the pack [packageName] the launcher's icon pack; the app rows load their icons again. */
    fun applyIconPack(launcher: LauncherContext, packageName: String, label: String) {
        launcher.preferences.edit().putString(KEY_ICON_PACK, packageName).apply()
        // Only app slots are reset; shortcuts and folders keep the icons they have.
        launcher.shortcutProvider.getActiveSlots().forEach { it.setLoaded(false) }
        launcher.recyclerAdapter.refresh()
    }

    /**
     * The stored pack, built at the first call after start and again when the stored name changed;
     * null when none is stored or its package is not installed.
     */
    @Synchronized
    fun getIconPack(launcher: LauncherContext): IconPack? {
        val stored = launcher.preferences.getString(KEY_ICON_PACK, null)
        // On the first call this holds whenever a pack is stored, as packageName starts null.
        if (stored != packageName) {
            packageName = stored
            // A pack no longer installed gives null, which is kept until the stored name changes.
            iconPack = stored?.let { load(launcher.context, it) }
        }
        return iconPack
    }

    /** Reads the pack's appfilter XML: component icons, the back, front and mask layers and the scale. */
    private fun load(context: Context, packageName: String): IconPack? {
        val resources = try {
            context.packageManager.getResourcesForApplication(packageName)
        } catch (e: PackageManager.NameNotFoundException) {
            return null
        }
        val icons = HashMap<String, String>()
        var back: String? = null
        var front: String? = null
        var mask: String? = null
        var scale = 1f
        // Null when the pack has no appfilter XML; the loop is then skipped.
        val parser = IconXml.createParser(context, resources, packageName, "appfilter")
        while (parser != null && parser.next() != XmlPullParser.END_DOCUMENT) {
            if (parser.eventType != XmlPullParser.START_TAG) continue
            when (parser.name) {
                "item" -> {
                    val component = parser.getAttributeValue(null, "component")
                    val drawable = parser.getAttributeValue(null, "drawable")
                    // An item missing either attribute is skipped; for a repeated component the
                    // last one wins.
                    if (component != null && drawable != null) icons[component] = drawable
                }
                "iconback" -> back = parser.getAttributeValue(null, "img1")
                "iconupon" -> front = parser.getAttributeValue(null, "img1")
                "iconmask" -> mask = parser.getAttributeValue(null, "img1")
                "scale" -> scale = parser.getAttributeValue(null, "factor")?.toFloatOrNull() ?: scale
            }
        }
        return IconPack(context, resources, packageName, icons, back, front, mask, scale)
    }

    companion object {
        const val KEY_ICON_PACK = "dralalio.launcher.key.ICON_PACK"
    }
}

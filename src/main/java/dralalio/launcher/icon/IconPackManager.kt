package dralalio.launcher.icon

import dralalio.launcher.core.LauncherContext

/** Keeps the icon pack the user chose. */
class IconPackManager {
    /** Makes the pack [packageName] the launcher's icon pack. */
    fun applyIconPack(launcher: LauncherContext, packageName: String, label: String) {
        launcher.preferences.edit().putString(KEY_ICON_PACK, packageName).apply()
    }

    companion object {
        const val KEY_ICON_PACK = "dralalio.launcher.key.ICON_PACK"
    }
}

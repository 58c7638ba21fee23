/*
 * Presents a SesameShortcut as an ItemInfo. Its component key uses the shortcut's package, or a
 * fixed package when that is null, together with the current user's handle, and it is stored as
 * SqlChange(id, 3). Construction configures the label and scroll section through setSectionIndex.
 * Suggestion shortcuts have no icon. All other shortcuts load one through ShortcutIcons with a
 * background resource color and a lambda that picks the foreground color. Opening the item
 * forwards the shortcut to the providers, and the item can never be selected.
 */
package unnamed

import android.graphics.drawable.Drawable
import android.os.Bundle
import android.view.View
import androidx.core.content.ContextCompat
import androidx.core.graphics.ColorUtils
import dralalio.launcher.R
import dralalio.launcher.core.AppContext
import dralalio.launcher.core.LauncherContext
import dralalio.launcher.savesystem.sql.SqlChange
import dralalio.launcher.scrollbar.ScrollbarController
import dralalio.launcher.util.ComponentKey
import dralalio.launcher.util.ShortcutIcons
import ninja.sesame.lib.bridge.v1.SesameShortcut

class SesameShortcutItem(
    appContext: AppContext,
    private val shortcut: SesameShortcut,
    id: Int) :
    ItemInfo(appContext,
        ComponentKey(
            shortcut.packageName ?: "ninja.sesame.app.edge",
            appContext.getUser().getUserHandle()),
        SqlChange(id, 3)) {

    init {
        setSectionIndex(id)
    }

    override fun getIcon(): Drawable? {
        // Suggestion-type shortcuts return no icon at all.
        if (shortcut.type == "suggestion") {
            return null
        }

        val background = ContextCompat.getColor(getContext(), R.color.sesame_shortcut_background_color)

        return ShortcutIcons
            .load(getContext(), shortcut, background) {
                // use the app's own color only if it stands out from the background
                val packageColor = shortcut.packageName?.let {
                    // The stored package color is used only when it is non-zero and its contrast
                    // ratio against the background exceeds 2.5. A color with a ratio of 2.0, for
                    // example, falls back to the foreground resource color.
                    getAppContext().getSetting().getColorStore()
                        .getPackageColor(it, getAppContext().getUser().getSerialNumber())
                        ?.takeIf { color -> color != 0 && ColorUtils.calculateContrast(color, background) > 2.5 }
                }
                // The fallback also applies when packageName is null or the store has no color.
                packageColor
                    ?: ContextCompat.getColor(getContext(), R.color.sesame_shortcut_foreground_color)
            }
    }

    override fun open(context: LauncherContext, source: View?, anchor: ItemSource?, bundle: Bundle?) {
        // The source, anchor and bundle are ignored.
        context.providers.onShortcutClicked(shortcut)
    }

    fun getShortcut(): SesameShortcut {
        return shortcut
    }

    fun setSectionIndex(id: Int) {
        // Every shortcut is placed under the "#" section, labelled with its plain label.
        configure(id, shortcut.plainLabel, "#", null, 0,
            ScrollbarController.defaultType, 0, 0)
    }

    override fun isSelectable(): Boolean {
        return false
    }
}

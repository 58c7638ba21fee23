package unnamed

import android.content.Intent
import android.graphics.drawable.Drawable
import android.os.Bundle
import android.view.View
import dralalio.launcher.core.AppContext
import dralalio.launcher.core.LauncherContext
import dralalio.launcher.core.SaveData
import dralalio.launcher.savesystem.sql.SqlChange
import dralalio.launcher.scrollbar.ScrollbarController
import dralalio.launcher.util.ComponentKey

/**
 * A saved shortcut that starts its intent; [type] 10 marks a media shortcut, [priority] ranks them.
 * Only app slots get letter sections, so shortcuts sort in the default section, before them.
 */
class Shortcut(appContext: AppContext, spec: SaveData.ShortcutSpec) : ItemInfo(
    appContext,
    ComponentKey(spec.intent.component?.packageName ?: spec.intent.`package` ?: "",
        appContext.getUser().getUserHandle()),
    SqlChange(spec.id, 2)
) {
    val intent: Intent = spec.intent
    val type = spec.type
    val priority = spec.priority

    /**
     * The key above takes the component's package, else the intent's package, else an empty
     * string. It always uses the app context's user.
     */
    init {
        // Shortcuts always go in the default section, whatever their label.
        configure(spec.id, spec.label, spec.label, null, spec.flags,
            ScrollbarController.defaultType, spec.usageCount, spec.position)
    }

    /**
     * The icon is resolved from the intent on each call, not stored.
     */
    override fun getIcon(): Drawable? = activityIcon(getContext(), intent)

    /**
     * Every shortcut can be selected.
     */
    override fun isSelectable() = true

    override fun open(context: LauncherContext, source: View?, anchor: ItemSource?, bundle: Bundle?) {
        // Only the anchor row is passed on; the view and bundle are not used.
        openWith(context, anchor)
    }
}

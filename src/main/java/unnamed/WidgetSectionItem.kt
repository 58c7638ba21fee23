/*
 * Presents a FolderEntry as an adapter item that spans two columns starting at offset 0.
 */
package unnamed

import dralalio.launcher.core.LauncherContext
import dralalio.launcher.widget.WidgetHolder

class WidgetSectionItem(
    launcher : LauncherContext,
    private val widget: FolderEntry
) : ItemSource(launcher, 18, 262788L),
    PositionedSource, SpannedSource {

    /**
     * The cast throws if the adapter binds this item to any holder other than a WidgetHolder.
     */
    override fun bindWidget(holder: ItemAdapter.ItemHolder) {
        (holder as WidgetHolder).setWidget(widget)
    }

    override fun getItem(): ItemInfo {
        return widget
    }

    override fun toString(): String {
        return "Gg7uyxipW8cG(Og7uyxipWuAqdn0KbZ4=$widget)"
    }

    override fun getSpanCount(): Int {
        return 2
    }

    override fun getSpanOffset(): Int {
        return 0
    }
}

package unnamed

import android.view.View
import dralalio.launcher.core.LauncherContext
import dralalio.launcher.icon.IconResource

/** A row of an icon picker showing one icon of the pack; a click picks it. */
class IconItemSource(
    launcher: LauncherContext,
    private val screen: IconScreen,
    val item: IconResource
) : ItemSource(launcher, TYPE) {
    override fun onBindViewHolderInternal(holder: ItemAdapter.ItemHolder) {
        // Holders without an icon view are skipped.
        holder.icon?.setImageDrawable(screen.drawableOf(item.resId))
    }

    override fun onItemClick(holder: ItemAdapter.ItemHolder, view: View) {
        screen.select(this)
    }

    companion object {
        /**
         * The view type shared by every icon row.
         */
        const val TYPE = 19
    }
}

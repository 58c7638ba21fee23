package unnamed

import android.content.pm.LauncherApps
import android.os.UserManager
import android.view.View
import dralalio.launcher.R
import dralalio.launcher.core.LauncherContext
import dralalio.launcher.core.SaveData
import dralalio.launcher.scrollbar.ScrollbarController
import dralalio.launcher.scrollbar.SectionType
import dralalio.launcher.util.ViewSizes
import dralalio.launcher.util.boundsOnScreen

/** The blank header row at the top of a screen, [height] px high. */
class HeaderItem(launcher: LauncherContext, val height: Int) : ItemSource(launcher, 3) {
    /**
     * Every blank header belongs to the header section, never the default one.
     */
    override val sectionType: SectionType get() = ScrollbarController.headerType

    override fun onBindViewHolderInternal(holder: ItemAdapter.ItemHolder) {
        // Set on each bind, because a recycled holder may come from a row of another height.
        ViewSizes.setHeight(holder.itemView, height)
        // Icon and label are hidden so only the blank height shows.
        holder.icon?.visibility = View.GONE
        holder.label?.visibility = View.GONE
    }
}

/** The header row of a scrollbar section, showing its label. */
class SectionHeader(launcher: LauncherContext, private val section: SectionType) : ItemSource(launcher, 4) {
    /**
     * Each header reports its own section, so it is listed in that section.
     */
    override val sectionType: SectionType get() = section

    override fun onBindViewHolderInternal(holder: ItemAdapter.ItemHolder) {
        holder.label?.text = section.label
    }
}

/** The row of the shortcut folder with id [folder] (5 widgets, 1 folders, 2 shortcuts); a click opens it. */
class ShortcutFolder(launcher: LauncherContext, val folder: Int) : ItemSource(launcher, 5) {
    /**
     * Built once per row. The name is picked from the id, and any id other than 5 or 1 takes the
     * shortcuts name.
     */
    private val entry = FolderEntry(launcher.appContext, SaveData.FolderSpec(folder, launcher.context.getString(when (folder) {
        5 -> R.string.folder_widgets
        1 -> R.string.folder_folders
        else -> R.string.folder_shortcuts
    })))

    override fun onBindViewHolderInternal(holder: ItemAdapter.ItemHolder) {
        holder.icon?.setImageDrawable(entry.getBadge())
        holder.label?.text = entry.getLabel()
    }

    override fun onItemClick(holder: ItemAdapter.ItemHolder, view: View) {
        // The folder screen is attached with the host the adapter shows now.
        launcher.itemAdapter.run { attach(FolderScreen(launcher, folder, currentHost)) }
    }
}

/** The row of an app's shortcut: its short label and icon; a tap starts it through LauncherApps. */
class AppShortcutRow(launcher: LauncherContext, private val shortcut: ShortcutModel) : ItemSource(launcher, 0) {
    override fun onBindViewHolderInternal(holder: ItemAdapter.ItemHolder) {
        // The icon is fetched at the display's density in dpi, so it is sized for this screen.
        holder.icon?.setImageDrawable(shortcut.getIcon(context.resources.displayMetrics.densityDpi))
        holder.label?.text = shortcut.getShortLabel()
    }

    override fun onItemClick(holder: ItemAdapter.ItemHolder, view: View) {
        // The shortcut stores a user serial number; UserManager turns it back into the UserHandle
        // that startShortcut takes.
        val user = context.getSystemService(UserManager::class.java).getUserForSerialNumber(shortcut.getUserSerialNumber())
        // The row's on-screen bounds are passed as the source bounds of the start.
        context.getSystemService(LauncherApps::class.java)
            .startShortcut(shortcut.getPackageName(), shortcut.getId(), view.boundsOnScreen, null, user)
    }
}

package dralalio.launcher.core

import android.content.ComponentName
import android.content.Context
import android.content.Intent

/** A loaded snapshot of the saved app slots, shortcuts and folders that a ShortcutIndex is built from. */
class SaveData(
    val slotSpecs: List<SlotSpec>,
    shortcutSpecs: List<ShortcutSpec> = emptyList(),
    val folderSpecs: List<FolderSpec> = emptyList()
) {
    /** The shortcuts in id order, which ShortcutIndex's binary search relies on. */
    val shortcutSpecs = shortcutSpecs.sortedBy { it.id }

    /**
     * 0 when there are no slots; slots 1, 2 and 5 give 5.
     */
    val maxSlotId: Int get() = slotSpecs.maxOfOrNull { it.index } ?: 0

    /**
     * The app slot [index]: a launcher activity. In every spec a [position] of -1 is no favorites slot;
     * slots and shortcuts carry [flags] 3 (swipes to both sides) unless saved otherwise.
     */
    class SlotSpec(
        val index: Int,
        val component: ComponentName,
        val label: String,
        val usageCount: Int = 0,
        val position: Int = -1,
        val flags: Int = 3
    )

    /** A shortcut that starts [intent]; [type] 10 marks a media shortcut. */
    class ShortcutSpec(
        val id: Int,
        val label: String,
        val intent: Intent,
        val type: Int = 0,
        val priority: Int = 0,
        val usageCount: Int = 0,
        val position: Int = -1,
        val flags: Int = 3
    )

    /**
     * Folders carry flags 0 unless saved otherwise, not the 3 of slots and shortcuts.
     */
    class FolderSpec(val id: Int, val label: String, val position: Int = -1, val flags: Int = 0)

    companion object {
        /** One slot for each launcher activity the package manager lists, numbered from 1. */
        fun ofInstalledApps(context: Context): SaveData {
            val pm = context.packageManager
            val intent = Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
            // One slot per resolved activity, so an app with two launcher activities gets two;
            // three activities are numbered 1, 2, 3.
            val slots = pm.queryIntentActivities(intent, 0).mapIndexed { i, info ->
                val activity = info.activityInfo
                SlotSpec(i + 1, ComponentName(activity.packageName, activity.name), info.loadLabel(pm).toString())
            }
            // Slots only: no shortcuts or folders, and every slot at position -1, off the
            // favorites.
            return SaveData(slots)
        }
    }
}

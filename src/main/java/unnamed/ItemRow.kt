package unnamed

import android.view.View
import androidx.appcompat.app.AlertDialog
import dralalio.launcher.core.LauncherContext

/**
 * An editable row of items, shown in tiles of type [tile]: [filterItems] offers the candidates and
 * [saveItems] keeps the choice.
 */
abstract class ItemRow(
    val launcher: LauncherContext,
    val tile: Int,
    val initialItems: List<ItemInfo>,
    val allowWidgets: Boolean
) {
    /**
     * The candidates for the dialog; by default these are just the current items.
     */
    open fun filterItems(items: List<ItemInfo>): List<ItemInfo> = items

    abstract fun saveItems(out: List<ItemInfo>)
}

object ItemRowDialog {
    /** Offers the row's candidates over [anchor]'s window, the row's items ticked; OK saves the ticked ones. */
    fun show(anchor: View, row: ItemRow): AlertDialog {
        val candidates = row.filterItems(row.initialItems)
        // Items already in the row start ticked.
        val ticked = BooleanArray(candidates.size) { candidates[it] in row.initialItems }
        // Only OK saves, so dismissing the dialog leaves the row unchanged.
        return AlertDialog.Builder(anchor.context)
            .setMultiChoiceItems(candidates.map { it.getLabel() }.toTypedArray(), ticked) { _, which, on -> ticked[which] = on }
            .setPositiveButton(android.R.string.ok) { _, _ -> row.saveItems(candidates.filterIndexed { i, _ -> ticked[i] }) }
            .show()
    }
}

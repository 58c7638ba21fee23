package unnamed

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
    open fun filterItems(items: List<ItemInfo>): List<ItemInfo> = items

    abstract fun saveItems(out: List<ItemInfo>)
}

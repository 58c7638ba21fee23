/*
 * Abstract store of ItemEntry rows whose subclasses supply the storage. The two open helpers
 * always call updateRange first and add entries only afterwards.
 */
package unnamed

import dralalio.launcher.savesystem.sql.SqlChange

abstract class ItemStore {
    abstract fun clear()

    abstract fun updateRange(start: Int, end: Int)

    abstract fun addItem(entry: ItemEntry)

    abstract fun addItems(entries: List<ItemEntry>)

    abstract fun removeItems(positions: List<Int>, container: Int)

    abstract fun getItems(container: Int): Array<ItemEntry?>

    abstract fun getItemsInRange(start: Int, end: Int): List<SqlChange>

    open fun addAppItems(start: Int, end: Int, items: List<ItemInfo>) {
        // updateRange runs even when the list is empty or the item is null.
        updateRange(start, end)
        if (items.isNotEmpty()) {
            // Each entry's order is its list index. For example, three items give orders 0, 1 and
            // 2, all with the same start and end.
            val entries = items.mapIndexed { index: Int, info: ItemInfo ->
                info.requireId()
                ItemEntry(start, end, info.getChange(), index)
            }
            addItems(entries)
        }
    }

    open fun addAppItem(start: Int, end: Int, info: ItemInfo?) {
        updateRange(start, end)
        if (info != null) {
            info.requireId()
            // A single item always gets order 0.
            addItem(ItemEntry(start, end, info.getChange(), 0))
        }
    }
}

/** An item placed in the range [start]..[end] at [order]. */
data class ItemEntry(val start: Int, val end: Int, val change: SqlChange, val order: Int)

package unnamed

/**
 * Tells its listeners of the changes to the home sections' items. Section 5 carries the widget
 * waiting to be placed ([pendingItem]).
 */
class ItemHost {
    interface ItemChangeListener {
        fun onItemAdded(section: Int, info: ItemInfo)

        fun onItemRemoved(section: Int, info: ItemInfo)

        fun onItemRangeChanged(section: Int, oldItems: List<ItemInfo>, newItems: List<ItemInfo>) {}

        fun onItemsUpdated(oldItems: List<ItemInfo>, newItems: List<ItemInfo>, restoredItems: List<ItemInfo>)

        fun onItemReplaced(section: Int, oldItem: ItemInfo?, newItem: ItemInfo?)
    }

    val listeners = Registry<ItemChangeListener>()

    var pendingItem: ItemInfo? = null
        set(value) {
            // Listeners hear section 5 with the old and new item, even when the value is unchanged
            // or null.
            val old = field
            field = value
            listeners.forEach { it.onItemReplaced(5, old, value) }
        }

    fun register(listener: ItemChangeListener) = listeners.register(listener)

    fun unregister(listener: ItemChangeListener) = listeners.unregister(listener)
}

/** The items of one home section. */
class ItemSection {
    val items: MutableList<ItemInfo> = ArrayList()
}

/** The items placed on the home screen, by section, and their change host. */
class WidgetSource {
    val host = ItemHost()
    val sections = HashMap<Int, ItemSection>()
    val defaultSection = ItemSection()

    /** Every placed item, section by section in section order, then the default section's. */
    val allItems: List<ItemInfo>
        get() = sections.toSortedMap().values.flatMap { it.items } + defaultSection.items

    /**
     * The item's home rank: by section (the default section last), then by its place there; null
     * when it is not placed. A change in one section leaves the other sections' ranks as they are.
     */
    fun rankOf(info: ItemInfo): Int? {
        for ((section, items) in sections) {
            // Rank is section * 1000 + index, so section 2, index 3 gives 2003; ranks stay apart
            // only while a section holds fewer than 1000 items.
            items.items.indexOf(info).takeIf { it >= 0 }?.let { return section * 1000 + it }
        }
        // The default section's ranks start at 1,000,000, after every numbered section below 1000.
        return defaultSection.items.indexOf(info).takeIf { it >= 0 }?.let { 1_000_000 + it }
    }

    fun add(section: Int, info: ItemInfo) {
        // Creates the section on first use; nothing stops the same item being added twice.
        sections.getOrPut(section) { ItemSection() }.items.add(info)
        // Listeners run after the list has changed, so they see the new contents.
        host.listeners.forEach { it.onItemAdded(section, info) }
    }

    /** Takes [info] out of [section]; an item the section does not hold changes nothing. */
    fun remove(section: Int, info: ItemInfo) {
        // A missing section or item makes remove return false, so no listener is told.
        if (sections[section]?.items?.remove(info) != true) return
        host.listeners.forEach { it.onItemRemoved(section, info) }
    }
}

/*
 * Declares storage operations for ShortcutSpec entries and slot summaries. Only updateSlots has a
 * body, which turns a list of renames into renameEntry calls.
 */
package unnamed

interface ShortcutSpecDao {
    fun getEntriesOfSlot(slot: Int): List<Int>

    fun getAllEntries(): List<ShortcutSpec>

    fun saveEntries(entries: List<ShortcutSpec>)

    fun saveEntry(entry: ShortcutSpec)

    fun deleteEntries(ids: List<Int>)

    fun deleteEntry(entry: ShortcutSpec)

    fun getEntriesSince(time: Long): List<ShortcutSpec>

    fun findEntry(first: String, second: String, time: Long): ShortcutSpec

    fun clearAll()

    fun findEntriesInRange(first: String, second: String, time: Long): List<ShortcutSpec>

    fun getEntriesBetween(first: String, second: String, time: Long): List<ShortcutSpec>

    fun countEntries(name: String, time: Long): Int?

    fun countEntriesInRange(first: String, second: String, time: Long): Int?

    fun listSlots(): List<SlotSummary>

    fun getSlotsByName(name: String, time: Long): List<SlotSummary>

    fun listEntries(): List<ShortcutSpec>

    /**
     * Each rename takes its entry's last change, requires that change's type to be 2, then renames
     * by that change's entry id. A failing check throws IllegalStateException after earlier
     * renames have already been issued.
     */
    fun updateSlots(renames: List<SlotChanges.Rename>) {
        renames.forEach {
            val lastChange = it.entry().lastChange()
            check(lastChange.type() == 2)
            renameEntry(lastChange.entryId(), it.newName())
        }
    }

    fun findOffsets(name: String, time: Long): IntArray
    fun getEntry(id: Int): ShortcutSpec
    fun renameEntry(id: Int, name: String)
    fun removeEntry(id: Int)
    fun updateEntry(entry: ShortcutSpec)
    fun moveEntry(from: Int, to: Int)
    fun deleteEntriesAt(ids: IntArray)
    fun indexOfTime(time: Long): Int?


    class SlotEntry(val slotIndex: Int, val slotName: String)

    fun listSaveSlots(): List<SlotEntry>
}

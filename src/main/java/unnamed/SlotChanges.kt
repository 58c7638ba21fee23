package unnamed

/** Changes made to the save slots' entries, as [ShortcutSpecDao.updateSlots] applies them. */
object SlotChanges {
    /** Gives [entry] the name [newName]. */
    class Rename(private val entry: Entry, private val newName: String) {
        /**
         * Plain holders read through accessor methods; nothing is checked.
         */
        fun entry() = entry
        fun newName() = newName
    }

    /** An entry as last changed. */
    class Entry(private val lastChange: Change) {
        fun lastChange() = lastChange
    }

    /** One change: its type code and the id of the entry it touched. */
    class Change(private val type: Int, private val entryId: Int) {
        fun type() = type
        /**
         * The id of the entry the change touched, not of the change itself.
         */
        fun entryId() = entryId
    }
}

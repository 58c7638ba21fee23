/*
 * Keeps an in-memory index of launcher items: app slots in an array indexed by item id, shortcuts
 * in a list kept sorted by id, and folder entries in a plain list. The index is built from
 * SaveData at construction and rebuilt by load. Each SqlChange carries a type code and an id;
 * applyChange uses them to remove the matching item, and convertRecord uses them to look one up.
 * Public access locks on the instance, and the getters return copies of the list or array.
 * getAllItems caches a sorted merge of active slots and shortcuts; no add or remove clears that
 * cache, so callers must call invalidateSorted after changing the index.
 */
package dralalio.launcher.savesystem

import android.annotation.SuppressLint
import dralalio.launcher.core.AppContext
import dralalio.launcher.core.SaveData
import dralalio.launcher.savesystem.sql.SqlChange
import dralalio.launcher.util.ArrayUtils
import dralalio.launcher.util.ErrorReporter
import dralalio.launcher.util.SwitchCaseException
import unnamed.AppSlot
import unnamed.FolderEntry
import unnamed.ItemInfo
import unnamed.Shortcut
import java.util.Collections

class ShortcutIndex(private val context: AppContext, save: SaveData) {
    // ##### Slots
    private var slots: Array<AppSlot?> = arrayOfNulls(1)

    // ##### Shortcuts
    private var shortcuts: MutableList<Shortcut> = mutableListOf()

    // ##### Folders
    private var folders: MutableList<FolderEntry> = mutableListOf()

    // ##### Sorted cache
    private var sortedItems: List<ItemInfo>? = null

    /**
     * addShortcut's binary search relies on shortcuts staying ordered by this comparator.
     */
    private val idComparator: Comparator<ItemInfo> = IdComparator

    init {
        load(save)
    }

    // ##### Lifecycle
    fun load(save: SaveData) {
        // Sizing by maxSlotId + 1 makes the largest id a valid index; for example, maxSlotId 4
        // gives indices 0 to 4. Any id with no matching spec stays null.
        slots = arrayOfNulls(save.maxSlotId + 1)
        for (spec in save.slotSpecs)
            slots[spec.index] = AppSlot(context, spec)
        shortcuts = save.shortcutSpecs.map { Shortcut(context, it) }.toMutableList()
        folders = save.folderSpecs.map { FolderEntry(context, it) }.toMutableList()
    }

    @Synchronized
    fun apply(change: SqlChange) {
        applyChange(change)
    }

    @Synchronized
    fun applyAll(list: List<SqlChange>) {
        list.forEach { applyChange(it) }
    }

    // Type codes: 0 = app slot, 1 = folder entry, 2 = shortcut
    @SuppressLint("SwitchIntDef")
    private fun applyChange(change: SqlChange) {
        // Changes only ever remove items here. An unknown code throws, and inside applyAll that
        // stops the rest of the list with the earlier changes already applied.
        when (change.type) {
            0 ->
                removeSlot(change.id)
            1 ->
                removeFolder(change.id)
            2 ->
                removeShortcuts(change.id)
            else -> throw SwitchCaseException(change.type)
        }

    }

    // ##### Lookup
    @Synchronized
    fun lookupItem(change: SqlChange): ItemInfo? {
        return convertRecord(change)
    }

    /**
     * This has no lock of its own, but each lookup that convertRecord reaches takes the lock
     * itself.
     */
    fun getItem(change: SqlChange): ItemInfo? {
        return convertRecord(change)
    }

    @Synchronized
    fun convertAll(list: List<SqlChange>): List<ItemInfo> {
        val ret = ArrayList<ItemInfo>(list.size)
        list.forEach {
            val record = convertRecord(it)
            // A change whose item isn't found is dropped, so the result can be shorter than the
            // input.
            if (record != null)
                ret.add(record)
        }
        return ret
    }

    @Synchronized
    fun getAllItems(): List<ItemInfo> {
        // Use cache
        sortedItems?.let {
            return it
        }
        // Folders are left out. The cached list is handed to every caller as the same instance
        // until invalidateSorted runs.
        val list = ArrayList<ItemInfo>(getActiveSlots())
        list.addAll(getShortcuts())
        Collections.sort(list, ItemInfo.comparatorFor(context))
        sortedItems = list
        return list
    }

    @Synchronized
    fun getSlot(id: Int): AppSlot? {
        return slotAt(id)
    }

    fun getSlots(): Array<AppSlot?> {
        synchronized(this) {
            // The copy has the same length and keeps the null gaps.
            return slots.copyOf()
        }
    }

    fun getActiveSlots(): MutableList<AppSlot> {
        synchronized(this) {
            val list = ArrayList<AppSlot>()
            slots.forEach {
                if (it != null && it.isActive)
                    list.add(it)
            }
            return list
        }
    }

    fun getFolders(): MutableList<FolderEntry> {
        synchronized(this) {
            return folders.toMutableList()
        }
    }

    fun getShortcuts(): MutableList<Shortcut> {
        synchronized(this) {
            return shortcuts.toMutableList()
        }
    }

    @Synchronized
    fun add(item: ItemInfo) {
        // itemType is the type code, matching the codes in applyChange; folders (1) can't be
        // added this way and throw.
        when (item.itemType) {
            0 ->
                addSlot(item as AppSlot)
            2 ->
                addShortcut(item as Shortcut)
            else -> throw SwitchCaseException(item.itemType)
        }
    }

    fun addSlot(slot: AppSlot) {
        synchronized(this) {
            val id = slot.item.id
            if (id >= slots.size) {
                // The array grows to id + 11, leaving ten spare positions. For example, with size
                // 5 and id 7 the new size is 18, so ids up to 17 fit without another copy.
                slots = slots.copyOf(id + 1 + 10)
            }
            slots[id] = slot
        }
    }

    fun addShortcut(shortcut: Shortcut) {
        synchronized(this) {
            // k is non-negative only when a shortcut with the same id already exists. That case is
            // reported and replaced in place, so ids stay unique.
            val k = Collections.binarySearch(shortcuts, shortcut, idComparator)
            if (k >= 0) {
                val msg = "Shortcut inserted, but overwritten. New: " + shortcut + " Old: " + shortcuts[k]
                ErrorReporter.report(RuntimeException(msg))
                shortcuts[k] = shortcut
                return
            }
            val i = ArrayUtils.insertionIndex(k)
            shortcuts.add(i, shortcut)
        }
    }

    fun removeShortcuts(id: Int) {
        synchronized(this) {
            // This removes every shortcut carrying the id, not just the first.
            shortcuts.removeAll {
                it.item.id == id
            }
        }
    }

    private fun findFolder(id: Int): FolderEntry? {
        synchronized(this) {
            return folders.find {
                it.item.id == id
            }
        }
    }

    @SuppressLint("SwitchIntDef")
    private fun convertRecord(change: SqlChange): ItemInfo? {
        return when (change.type) {
            0 -> getSlot(change.id)
            1 -> findFolder(change.id)
            2 -> getShortcut(change.id)
            else -> throw SwitchCaseException(change.type)
        }
    }

    @Synchronized
    fun invalidateSorted() {
        sortedItems = null
    }

    private fun slotAt(id: Int): AppSlot? {
        // Ids at or past the array's end give null rather than an index error.
        return if (id < slots.size)
            slots[id]
        else
            null
    }

    fun removeSlot(id: Int) {
        synchronized(this) {
            // Ids out of range are ignored, and the array is never shrunk.
            if (id < slots.size)
                slots[id] = null
        }
    }

    fun getShortcut(id: Int): Shortcut? {
        synchronized(this) {
            return shortcuts.firstOrNull {
                it.item.id == id
            }
        }
    }

    fun removeFolder(id: Int) {
        synchronized(this) {
            // The list is rebuilt without every entry of this id, so references returned by
            // getFolders earlier are not affected.
            folders = folders.filter {
                it.item.id != id
            }.toMutableList()
        }
    }

    private object IdComparator : Comparator<ItemInfo> {
        override fun compare(item: ItemInfo, other: ItemInfo): Int {
            // The result is the difference of the ids; for example, ids 3 and 7 give -4, so 3
            // sorts first.
            return item.item.id - other.item.id
        }
    }
}

/*
 * Reads and writes the saved items in the slots, shortcuts, folders and media tables. load merges
 * saved slots with the apps now listed and writes rows for new apps. save picks the table from the
 * item's class and upserts one row by id. saveMedia rewrites the media list whole inside a
 * transaction.
 */
package dralalio.launcher.savesystem

import android.content.ComponentName
import android.content.ContentValues
import android.content.Context
import android.content.Intent
import android.database.Cursor
import android.database.sqlite.SQLiteDatabase
import android.database.sqlite.SQLiteOpenHelper
import dralalio.launcher.core.SaveData
import unnamed.AppSlot
import unnamed.FolderEntry
import unnamed.ItemInfo
import unnamed.Shortcut

/** The saved items, in the launcher database's `slots`, `shortcuts` and `folders` tables, and the media row's choice. */
class SaveDao(private val db: SQLiteOpenHelper) {
    /**
     * The saved items. Each launcher activity the package manager lists keeps its saved slot or
     * gets a new saved one, numbered after the others; slots of apps no longer listed are left out.
     */
    fun load(context: Context): SaveData {
        // Saved slots are keyed by component so each listed app finds its row; if two rows share a
        // component, the one read last wins.
        val saved = query("SELECT id, component, label, usage, position, flags FROM slots") {
            SaveData.SlotSpec(it.getInt(0), ComponentName.unflattenFromString(it.getString(1))!!, it.getString(2),
                it.getInt(3), it.getInt(4), it.getInt(5))
        }.associateBy { it.component }
        // New slots number on from the highest saved index: with saved indexes 3 and 7, new apps
        // get 8, then 9; with none saved, numbering starts at 1.
        var next = saved.values.maxOfOrNull { it.index } ?: 0
        // The listed apps drive the result, so a slot whose app is gone is left out of the result,
        // but its row is not deleted.
        val slots = SaveData.ofInstalledApps(context).slotSpecs.map {
            // A new slot is written with usage 0 and its spec's own position and flags.
            saved[it.component] ?: SaveData.SlotSpec(++next, it.component, it.label).also { spec ->
                write("slots", values(spec.index, spec.label, spec.position, spec.flags).apply { putSlot(spec.component, 0) })
            }
        }
        val shortcuts = query("SELECT id, label, intent, type, priority, usage, position, flags FROM shortcuts") {
            // The intent column holds a URI from toUri(0) in save, parsed back with the same
            // flags.
            SaveData.ShortcutSpec(it.getInt(0), it.getString(1), Intent.parseUri(it.getString(2), 0), it.getInt(3),
                it.getInt(4), it.getInt(5), it.getInt(6), it.getInt(7))
        }
        val folders = query("SELECT id, label, position, flags FROM folders") {
            SaveData.FolderSpec(it.getInt(0), it.getString(1), it.getInt(2), it.getInt(3))
        }
        return SaveData(slots, shortcuts, folders)
    }

    /** Saves [item] as it is now: its label, usage, position and flags, and what starts it. */
    fun save(item: ItemInfo) {
        // Id, label, position and flags are columns of all three tables; each branch adds its
        // table's extra columns.
        val values = values(item.item.id, item.getLabel(), item.getPosition(), item.flags)
        // Any other kind of item returns without writing.
        val table = when (item) {
            is AppSlot -> "slots".also { values.putSlot(item.intent.component!!, item.getUsageCount()) }
            is Shortcut -> "shortcuts".also {
                values.put("intent", item.intent.toUri(0))
                values.put("type", item.type)
                values.put("priority", item.priority)
                values.put("usage", item.getUsageCount())
            }
            is FolderEntry -> "folders"
            else -> return
        }
        // A replace deletes the old row and inserts a new one, so values must hold every NOT NULL
        // column of the table.
        write(table, values)
    }

    /** The ids of the media row's shortcuts, in their order. */
    fun loadMedia(): List<Int> = query("SELECT id FROM media ORDER BY rank") { it.getInt(0) }

    fun saveMedia(items: List<ItemInfo>) {
        val database = db.writableDatabase
        // Clearing and reinserting in one transaction means a failure partway leaves the old media
        // rows in place.
        database.beginTransaction()
        try {
            database.delete("media", null, null)
            // Rank is the list index, so the ORDER BY rank in loadMedia returns the saved order.
            items.forEachIndexed { rank, item ->
                database.insert("media", null, ContentValues().apply {
                    put("id", item.item.id)
                    put("rank", rank)
                })
            }
            database.setTransactionSuccessful()
        } finally {
            database.endTransaction()
        }
    }

    private fun values(id: Int, label: String, position: Int, flags: Int) = ContentValues().apply {
        put("id", id)
        put("label", label)
        put("position", position)
        put("flags", flags)
    }

    /**
     * Adds the two columns only slots have.
     */
    private fun ContentValues.putSlot(component: ComponentName, usage: Int) {
        put("component", component.flattenToString())
        put("usage", usage)
    }

    /**
     * CONFLICT_REPLACE on the id primary key turns each write into an upsert.
     */
    private fun write(table: String, values: ContentValues) =
        db.writableDatabase.insertWithOnConflict(table, null, values, SQLiteDatabase.CONFLICT_REPLACE)

    /**
     * Sizes the list by the cursor's row count and moves the cursor once per element; use closes
     * it afterwards.
     */
    private fun <T> query(sql: String, row: (Cursor) -> T): List<T> =
        db.readableDatabase.rawQuery(sql, null).use { c -> List(c.count) { c.moveToNext(); row(c) } }
}

/*
 * Opens launcher.db at schema version 1 and creates its seven tables on first open. The post
 * repository, purchase store and save store all wrap this one helper and open their connections
 * through it.
 */
package dralalio.launcher.savesystem

import android.content.Context
import android.database.sqlite.SQLiteDatabase
import android.database.sqlite.SQLiteOpenHelper
import dralalio.launcher.purchase.PurchaseDao
import dralalio.launcher.stream.PostRepository

/** The launcher's own SQLite database: stream posts, verified purchases and the saved items. */
class LauncherDatabase(context: Context) : SQLiteOpenHelper(context, "launcher.db", null, 1) {
    val postRepository = PostRepository(this)
    /**
     * Private, and reached through purchaseDao().
     */
    private val purchases = PurchaseDao(this)
    val saveDao = SaveDao(this)

    fun purchaseDao() = purchases

    override fun onCreate(db: SQLiteDatabase) {
        db.execSQL("CREATE TABLE posts (id INTEGER PRIMARY KEY, text TEXT NOT NULL)")
        // vote_options has no key: rows link to a post only by post_id, and PostRepository keeps
        // their order by rowid.
        db.execSQL("CREATE TABLE vote_options (post_id INTEGER NOT NULL, text TEXT NOT NULL, votes TEXT NOT NULL)")
        // Token as primary key lets PurchaseDao replace a repeated purchase.
        db.execSQL("CREATE TABLE purchases (token TEXT PRIMARY KEY, sku TEXT NOT NULL)")
        // The id is the slot index SaveDao numbers; component holds the flattened ComponentName.
        db.execSQL("CREATE TABLE slots (id INTEGER PRIMARY KEY, component TEXT NOT NULL, label TEXT NOT NULL, " +
            "usage INTEGER NOT NULL, position INTEGER NOT NULL, flags INTEGER NOT NULL)")
        db.execSQL("CREATE TABLE shortcuts (id INTEGER PRIMARY KEY, label TEXT NOT NULL, intent TEXT NOT NULL, " +
            "type INTEGER NOT NULL, priority INTEGER NOT NULL, usage INTEGER NOT NULL, position INTEGER NOT NULL, " +
            "flags INTEGER NOT NULL)")
        db.execSQL("CREATE TABLE folders (id INTEGER PRIMARY KEY, label TEXT NOT NULL, position INTEGER NOT NULL, " +
            "flags INTEGER NOT NULL)")
        // media has no key; each row pairs a shortcut id with its rank, and SaveDao rewrites the
        // whole table.
        db.execSQL("CREATE TABLE media (id INTEGER NOT NULL, rank INTEGER NOT NULL)")
    }

    /**
     * Called only when the stored version is below the one given to the constructor; it changes
     * nothing.
     */
    override fun onUpgrade(db: SQLiteDatabase, oldVersion: Int, newVersion: Int) {
    }
}

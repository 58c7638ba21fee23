/*
 * Keeps stream posts and their vote options in SQLite. Posts are upserted by id, and a post's
 * options are replaced as a set in one transaction. Reads fetch posts for a set of ids and one
 * post's options in insertion order.
 */
package dralalio.launcher.stream

import android.content.ContentValues
import android.database.sqlite.SQLiteDatabase
import android.database.sqlite.SQLiteOpenHelper

/** Stored stream posts and their vote options, in the launcher database. */
class PostRepository(private val db: SQLiteOpenHelper) {
    fun insert(post: PostEntity) {
        val values = ContentValues().apply {
            put("id", post.id)
            put("text", post.text)
        }
        // Id is the posts table's primary key, so storing a post again replaces its text.
        db.writableDatabase.insertWithOnConflict("posts", null, values, SQLiteDatabase.CONFLICT_REPLACE)
    }

    /** Stores the options, replacing those stored before for the same posts. */
    fun insertOptions(options: List<VoteOptionEntity>) {
        val database = db.writableDatabase
        database.beginTransaction()
        try {
            // Each post in the batch loses all its stored options before new ones go in, so its
            // options become exactly those in this call; posts outside the batch keep theirs.
            for (postId in options.map { it.postId }.distinct()) {
                database.delete("vote_options", "post_id = ?", arrayOf(postId.toString()))
            }
            for (option in options) {
                val values = ContentValues().apply {
                    put("post_id", option.postId)
                    put("text", option.text)
                    put("votes", option.votes)
                }
                // Rows go in list order, and getOptions reads them back ordered by rowid.
                database.insert("vote_options", null, values)
            }
            // Without this call, endTransaction rolls back both the deletes and the inserts.
            database.setTransactionSuccessful()
        } finally {
            database.endTransaction()
        }
    }

    /** The stored posts among [ids]. */
    fun getPosts(ids: Collection<Int>): List<PostEntity> {
        // An empty IN () list is not valid SQL, so no query runs for empty ids.
        if (ids.isEmpty()) return emptyList()
        // One placeholder per id: for ids 4 and 9 this gives "?,?", bound to "4" and "9"; ids with
        // no stored post are left out.
        val marks = ids.joinToString(",") { "?" }
        val args = ids.map { it.toString() }.toTypedArray()
        return db.readableDatabase.rawQuery("SELECT id, text FROM posts WHERE id IN ($marks)", args).use { c ->
            List(c.count) { c.moveToNext(); PostEntity(c.getInt(0), c.getString(1)) }
        }
    }

    /**
     * A post with no stored options gives an empty list.
     */
    fun getOptions(postId: Int): List<VoteOptionEntity> =
        db.readableDatabase.rawQuery("SELECT text, votes FROM vote_options WHERE post_id = ? ORDER BY rowid",
            arrayOf(postId.toString())).use { c ->
            List(c.count) { c.moveToNext(); VoteOptionEntity(c.getString(0), postId, c.getString(1)) }
        }
}

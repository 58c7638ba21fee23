/*
 * Records purchase tokens with their sku, so verification can later ask whether a token was
 * stored; rows are upserted, counted by token or wiped.
 */
package dralalio.launcher.purchase

import android.content.ContentValues
import android.database.DatabaseUtils
import android.database.sqlite.SQLiteDatabase
import android.database.sqlite.SQLiteOpenHelper

/** The verified purchases, in the launcher database's `purchases` table. */
class PurchaseDao(private val db: SQLiteOpenHelper) {
    fun insert(purchase: Purchase) {
        val values = ContentValues().apply {
            put("token", purchase.purchaseToken)
            put("sku", purchase.sku)
        }
        // Token is the table's primary key, so a repeated token replaces its row.
        db.writableDatabase.insertWithOnConflict("purchases", null, values, SQLiteDatabase.CONFLICT_REPLACE)
    }

    /**
     * A count above zero means the token was recorded.
     */
    fun contains(token: String): Boolean =
        DatabaseUtils.queryNumEntries(db.readableDatabase, "purchases", "token = ?", arrayOf(token)) > 0

    fun clear() {
        db.writableDatabase.delete("purchases", null, null)
    }
}

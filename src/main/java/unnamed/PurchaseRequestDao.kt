/*
 * Defines the data-access contract for stored PurchaseRequest entries. The full list can be read
 * directly or observed through LiveData. Writes and deletes are keyed by a name paired with a
 * String, Int or Long value.
 */
package unnamed

import androidx.lifecycle.LiveData

abstract class PurchaseRequestDao {

    abstract fun observeAll(): LiveData<List<PurchaseRequest>>

    abstract fun getAll(): List<PurchaseRequest>

    abstract fun deleteString(name: String, value: String)

    abstract fun deleteInt(name: String, value: Int)

    abstract fun updateString(name: String, value: String)

    abstract fun insertString(name: String, value: String)

    abstract fun replaceString(name: String, value: String)

    abstract fun insertAll(purchaseRequests: List<PurchaseRequest>)

    abstract fun updateInt(name: String, value: Int)

    abstract fun updateLong(name: String, value: Long)
}

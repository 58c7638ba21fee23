// Stand-in for the app store's billing service, which cannot be reached here. It answers
// "unpaid": it knows no purchase until a test adds one with addPurchase, and it fails only
// when a test sets responseCode.
package dralalio.launcher.purchase

/** A purchase as the store reports it. */
class Purchase(val sku: String, val purchaseToken: String) {
    var isAcknowledged = false
        internal set
}

class BillingService {
    private val purchases = ArrayList<Purchase>()

    /** The store's answer to every call; anything but [OK] makes the calls throw. */
    var responseCode = OK

    @Synchronized
    fun queryPurchases(): List<Purchase> {
        check()
        return ArrayList(purchases)
    }

    @Synchronized
    fun acknowledge(purchase: Purchase) {
        check()
        purchase.isAcknowledged = true
    }

    @Synchronized
    fun addPurchase(purchase: Purchase) {
        purchases.add(purchase)
    }

    private fun check() {
        if (responseCode != OK) throw BillingException(responseCode)
    }

    class BillingException(val responseCode: Int) : Exception("Billing response $responseCode")

    companion object {
        const val SERVICE_TIMEOUT = -3
        const val SERVICE_DISCONNECTED = -1
        const val OK = 0
        const val SERVICE_UNAVAILABLE = 2
        const val ITEM_NOT_OWNED = 8
    }
}

package dralalio.launcher.purchase

import dralalio.launcher.core.LauncherContext
import dralalio.launcher.savesystem.LauncherDatabase
import dralalio.launcher.util.PVException
import java.util.concurrent.CopyOnWriteArrayList
import kotlin.jvm.internal.Ref
import kotlinx.coroutines.coroutineScope
import kotlinx.coroutines.launch

/**
 * What the user has bought, as verified with the app store: media is allowed only while a
 * verified purchase is active. Verification starts when the model is made.
 */
class PurchaseModel(private val launcher: LauncherContext) {
    private val billing = BillingWrapper(BillingService())
    /**
     * Copy-on-write lists let callbacks be added or removed while another thread is notifying
     * them.
     */
    private val purchaseListeners = CopyOnWriteArrayList<BillingResultCallback>()
    private val completionListeners = CopyOnWriteArrayList<CompletionListener>()

    /**
     * Written by the verification coroutine and read by refreshWarningState, possibly on other
     * threads.
     */
    @Volatile private var ready = false
    @Volatile private var error: PVException? = null
    @Volatile private var hasSubscriptions = false

    /** True while a verification runs. */
    @Volatile private var initialized = false

    /**
     * No media and no warning until refreshWarningState first computes the flags.
     */
    var state = AccessFlags(mediaAllowed = false, showWarning = false)
        private set

    init {
        // Set before the coroutine starts, so a completion listener added with notifyIfDone during
        // the first run waits for that run to end.
        initialized = true
        launcher.launch {
            StartPurchaseVerificationCoroutine(this@PurchaseModel, Ref.LongRef().apply { element = 1000L },
                Ref.IntRef(), Ref.IntRef()).invoke(this)
        }
    }

    /** Reads the store's purchases, acknowledges new ones and records them as verified. */
    suspend fun verifyAndAcknowledgePurchases() = coroutineScope {
        @Suppress("UNCHECKED_CAST")
        val purchases = FetchPurchasesCoroutine(this@PurchaseModel).invoke(this) as List<Purchase>
        val dao = launcher.database.purchaseDao()
        for (purchase in purchases) {
            // Only purchases not yet acknowledged are acknowledged. Every purchase is recorded,
            // and a token already stored keeps one row.
            if (!purchase.isAcknowledged) billing.acknowledge(purchase)
            dao.insert(purchase)
        }
        // Whether subscriptions are held comes from comparing the store's list with the database,
        // after all of them are recorded.
        setHasSubscriptions(VerifyPurchasesCoroutine(CompareWithDatabaseLambda(this@PurchaseModel, purchases)).invoke(this))
    }

    fun setError(error: PVException?) {
        this.error = error
    }

    fun setReady(ready: Boolean) {
        this.ready = ready
    }

    fun setHasSubscriptions(hasSubscriptions: Boolean) {
        this.hasSubscriptions = hasSubscriptions
    }

    fun setInitialized(initialized: Boolean) {
        this.initialized = initialized
    }

    fun addPurchaseListener(callback: BillingResultCallback) {
        purchaseListeners.add(callback)
    }

    fun addListener(callback: BillingResultCallback) = addPurchaseListener(callback)

    fun removeListener(callback: BillingResultCallback) = purchaseListeners.remove(callback)

    /** With [notifyIfDone], a listener added after verification ended is told at once. */
    fun addListener(listener: CompletionListener, notifyIfDone: Boolean) {
        completionListeners.add(listener)
        // Without notifyIfDone the listener hears only completions signalled later through
        // refreshWarningState.
        if (notifyIfDone && !initialized) listener.onVerificationComplete()
    }

    /** What the purchases allow, and whether the user should be warned that verification fails. */
    data class AccessFlags(val mediaAllowed: Boolean, val showWarning: Boolean)

    interface BillingResultCallback {
        fun onBillingResult(accessFlags: AccessFlags)
    }

    interface CompletionListener {
        fun onVerificationComplete() {}
    }

    /** Answers through the billing service, turning its failures into PVExceptions. */
    class BillingWrapper(val service: BillingService) {
        fun queryAllPurchases(): List<Purchase> = call { service.queryPurchases() }

        fun acknowledge(purchase: Purchase) = call { service.acknowledge(purchase) }

        private fun <T> call(block: () -> T): T = try {
            block()
        } catch (e: BillingService.BillingException) {
            val code = e.responseCode
            // The first flag marks timeout, disconnected and unavailable responses. The second
            // marks ITEM_NOT_OWNED.
            throw PVException(e.message!!, code == BillingService.SERVICE_TIMEOUT ||
                code == BillingService.SERVICE_DISCONNECTED || code == BillingService.SERVICE_UNAVAILABLE,
                code == BillingService.ITEM_NOT_OWNED)
        }
    }

    companion object {
        fun getBillingWrapper(model: PurchaseModel) = model.billing

        fun getDatabase(model: PurchaseModel): LauncherDatabase = model.launcher.database

        /** True when one of [purchases] is recorded as verified in the database. */
        fun hasActivePurchases(model: PurchaseModel, purchases: List<Purchase>): Boolean {
            val dao = getDatabase(model).purchaseDao()
            // False for an empty list. One recorded token is enough.
            return purchases.any { dao.contains(it.purchaseToken) }
        }

        /**
         * Works out the access flags (media needs an active purchase and no error; the warning
         * shows once ready with an error) and tells the listeners when they change, and the
         * completion listeners when no verification runs any more.
         */
        fun refreshWarningState(model: PurchaseModel) {
            // An error removes media even with a purchase. For example, hasSubscriptions true, an
            // error set and ready true give mediaAllowed false and showWarning true.
            val flags = AccessFlags(model.hasSubscriptions && model.error == null, model.ready && model.error != null)
            // AccessFlags is a data class, so purchase listeners run only when a field actually
            // changed.
            if (flags != model.state) {
                model.state = flags
                model.purchaseListeners.forEach { it.onBillingResult(flags) }
            }
            // Completion listeners are told on every refresh while no verification runs, so they
            // can hear it more than once.
            if (!model.initialized) model.completionListeners.forEach { it.onVerificationComplete() }
        }
    }
}

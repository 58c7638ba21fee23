/*
 * Tests the purchase verification coroutine and the access flags it leaves in the model, using the
 * model's billing service with its purchases and response code. The constructor adds a completion
 * listener and waits for the verification the model starts on creation. verify() launches
 * StartPurchaseVerificationCoroutine on the launcher scope with a delay ref and two counter refs.
 * It advances the main looper until the job completes and reports the three refs as text.
 */
package dralalio.launcher.purchase

import android.os.Looper
import dralalio.launcher.core.LauncherApplication
import java.time.Duration
import kotlin.jvm.internal.Ref
import kotlinx.coroutines.launch
import org.junit.Assert.*
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class PurchaseModelTest {
    private val launcher = (RuntimeEnvironment.getApplication() as LauncherApplication).launcher
    private val model = launcher.purchaseModel
    private val service = PurchaseModel.getBillingWrapper(model).service
    private val purchase = Purchase("media", "token")
    private var completions = 0

    init {
        model.addListener(object : PurchaseModel.CompletionListener {
            override fun onVerificationComplete() { completions++ }
        }, true)
        // Let the verification the model started when it was made finish first.
        idleUntil { completions > 0 }
    }

    /**
     * Each round advances the looper's clock by 500 ms and sleeps 1 ms so other threads can run.
     * After 2000 rounds it returns without failing, and the caller's assertions decide.
     */
    private fun idleUntil(done: () -> Boolean) {
        for (i in 0 until 2000) {
            if (done()) return
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500))
            Thread.sleep(1)
        }
    }

    /** Runs a verification on the main dispatcher, delays on the looper's clock; gives the delay and error counts. */
    private fun verify(delayMs: Long = 1): String {
        // The delay starts at delayMs, and both counters start at 0. The coroutine updates all
        // three.
        val refs = Triple(Ref.LongRef().apply { element = delayMs }, Ref.IntRef(), Ref.IntRef())
        val job = launcher.launch { StartPurchaseVerificationCoroutine(model, refs.first, refs.second, refs.third).invoke(this) }
        idleUntil { job.isCompleted }
        return "${refs.first.element} ${refs.second.element} ${refs.third.element}"
    }

    private fun active(purchases: List<Purchase>) = PurchaseModel.hasActivePurchases(model, purchases)

    @Test
    fun verificationRecordsTheStorePurchases() {
        assertFalse(model.state.mediaAllowed)
        service.addPurchase(purchase)
        // A purchase that is only in the store counts as active after verification.
        assertFalse(active(listOf(purchase)))
        verify()
        // Verification acknowledges the purchase and records it, which allows media without a
        // warning.
        assertTrue(purchase.isAcknowledged)
        assertTrue(active(listOf(purchase)))
        assertEquals(PurchaseModel.AccessFlags(mediaAllowed = true, showWarning = false), model.state)
    }

    @Test
    fun failuresBackOffAndWarn() {
        service.responseCode = 6
        // Six waits from 300 ms, doubling up to 16000.
        assertEquals("16000 0 0", verify(300))
        // Non-retryable failures show the warning and do not allow media.
        assertEquals(PurchaseModel.AccessFlags(mediaAllowed = false, showWarning = true), model.state)

        service.responseCode = BillingService.SERVICE_UNAVAILABLE
        // The first retryable failure waits at least 6000 ms; later ones retry at once.
        assertEquals("12000 6 6", verify())
        service.responseCode = BillingService.OK
        // A success with no purchases clears the warning, but media stays off.
        verify()
        assertEquals(PurchaseModel.AccessFlags(mediaAllowed = false, showWarning = false), model.state)
    }

    @Test
    fun fatalFailureClearsThePurchases() {
        service.addPurchase(purchase)
        verify()
        assertTrue(model.state.mediaAllowed)
        service.responseCode = BillingService.ITEM_NOT_OWNED
        // ITEM_NOT_OWNED drops the recorded purchase, turns media off and shows the warning.
        verify()
        assertFalse(active(listOf(purchase)))
        assertEquals(PurchaseModel.AccessFlags(mediaAllowed = false, showWarning = true), model.state)
    }
}

/*
 * Runs up to six attempts to verify and acknowledge purchases on the IO dispatcher, sleeping after
 * failed attempts with a delay that doubles to at most 16000 ms. The delay and both error counters
 * are Ref holders from the caller, so their changes outlive this call. Handled failures set the
 * model's error, and fatal ones also clear the stored purchases. At the end the model is marked
 * uninitialized and its warning state is refreshed.
 */
package dralalio.launcher.purchase

import dralalio.launcher.util.PVException
import kotlin.jvm.internal.Ref
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.delay
import kotlinx.coroutines.withContext

class StartPurchaseVerificationCoroutine(
    private val model: PurchaseModel,
    private val delayMs: Ref.LongRef,
    private val transientErrors: Ref.IntRef,
    private val rateLimitErrors: Ref.IntRef
) {
    suspend fun invoke(scope: CoroutineScope) {
        var verificationSuccessful = false
        for (attempt in 0 until 6) {
            try {
                val attemptMessage = "verifyAndAcknowledgePurchases (attempt #$attempt)"
                withContext(Dispatchers.IO) {
                    // After a success, later attempts skip verification, and the continue below
                    // also skips the delay.
                    if (!verificationSuccessful) {
                        model.verifyAndAcknowledgePurchases()
                    }
                }
                // If no exception, verification finished
                verificationSuccessful = true
                continue
            } catch (e: PVException) {
                val failureMessage = "Verification failed: $e"
                if (e.isRetryable()) {
                    // Retryable failures raise the wait to at least 6000 ms, so a 1000 ms delay
                    // becomes 6000 before doubling.
                    if (delayMs.element < 6000L) {
                        delayMs.element = 6000L
                    }
                    transientErrors.element++
                    // Repeated retryable failures go straight to the next attempt
                    if (++rateLimitErrors.element >= 2) {
                        continue
                    }
                }
                model.setError(e)
                if (transientErrors.element >= 4) {
                    model.setReady(true)
                    PurchaseModel.refreshWarningState(model)
                }
                if (e.isFatal()) {
                    model.setHasSubscriptions(true)
                    model.setReady(true)
                    PurchaseModel.refreshWarningState(model)
                    PurchaseModel.getDatabase(model).purchaseDao().clear()
                    model.setHasSubscriptions(false)
                    model.setReady(false)
                    PurchaseModel.refreshWarningState(model)
                }
            }
            delay(delayMs.element)
            // The cap holds the delay at 16000: 6000 becomes 12000, then 16000 for every later
            // wait.
            delayMs.element =
                kotlin.math.min((delayMs.element * 2.0).toLong(), 16000L)
        }

        val finishMessage = "finishing verification: verificationSuccessful=$verificationSuccessful"
        model.setInitialized(false)
        // With no success, the last failure's error stays set and the model is marked ready.
        if (verificationSuccessful) {
            model.setError(null)
        } else {
            model.setReady(true)
        }
        PurchaseModel.refreshWarningState(model)
    }
}

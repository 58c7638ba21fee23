/*
 * Returns whether the model finds an active purchase among the parent lambda's purchases.
 */
package dralalio.launcher.purchase

import kotlinx.coroutines.CoroutineScope

class VerifyPurchasesCoroutine(private val parent: CompareWithDatabaseLambda) {
    suspend fun invoke(scope: CoroutineScope): Boolean {
        return PurchaseModel.hasActivePurchases(parent.model, parent.purchases)
    }
}

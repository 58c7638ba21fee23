/*
 * Queries all purchases through the model's billing wrapper and returns the result as Any?.
 */
package dralalio.launcher.purchase

import kotlinx.coroutines.CoroutineScope

class FetchPurchasesCoroutine(private val model: PurchaseModel) {
    suspend fun invoke(scope: CoroutineScope): Any? {
        return PurchaseModel.getBillingWrapper(model).queryAllPurchases()
    }
}

package dralalio.launcher.purchase

/** The store's [purchases], to be compared with the verified ones in [model]'s database. */
class CompareWithDatabaseLambda(val model: PurchaseModel, val purchases: List<Purchase>)

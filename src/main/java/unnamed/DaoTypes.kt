package unnamed

/** A stored shortcut entry of [ShortcutSpecDao]. */
class ShortcutSpec

/** A save slot as [ShortcutSpecDao] lists it. */
class SlotSummary

/** A stored purchase request of [PurchaseRequestDao]. */
class PurchaseRequest

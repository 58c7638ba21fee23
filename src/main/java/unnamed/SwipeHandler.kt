package unnamed

import androidx.recyclerview.widget.RecyclerView

/** Receives the swipes and drags of a list's rows from [SwipeDismissCallback]. */
interface SwipeHandler {
    fun getItem(holder: ItemAdapter.ItemHolder): ItemInfo?

    fun isSelectable(item: ItemInfo): Boolean

    /**
     * [towardPositiveSide] tells which way the swipe began.
     */
    fun onSwipeStart(holder: ItemAdapter.ItemHolder, towardPositiveSide: Boolean)

    fun onSwipeEnd(holder: ItemAdapter.ItemHolder)

    fun onSwiped(holder: ItemAdapter.ItemHolder, direction: Int)

    fun onDismiss(holder: ItemAdapter.ItemHolder)

    /** Whether the row at adapter position [from] may move to [to]. */
    fun canMove(from: Int, to: Int): Boolean

    fun onClearView(holder: RecyclerView.ViewHolder)
}

/** The swipe background's alpha: rises with the progress and reaches [max] at full progress. */
object AlphaCurve {
    /**
     * Progress is clamped to 0..1, so overshoot never goes past [max] and negative progress gives
     * 0. For example, 0.5 with max 0.8 gives 0.4.
     */
    fun interpolate(progress: Float, max: Float): Float = progress.coerceIn(0f, 1f) * max
}

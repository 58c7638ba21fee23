/*
 * Configures RecyclerView touch handling for swipes and vertical drags. Movement flags are taken
 * per item from its flags and from whether it is selectable. While a swipe is drawn, holders with
 * an action on that side follow the finger and fade in their background. For other holders,
 * crossing 10% progress starts or ends a swipe through the handler. The swiping and moveAccepted
 * fields carry state between the draw, swipe, move and clearView callbacks. clearView resets both
 * fields and the view's offset and alpha.
 */
package unnamed

import android.graphics.Canvas
import androidx.recyclerview.widget.ItemTouchHelper
import androidx.recyclerview.widget.RecyclerView
import dralalio.launcher.util.LayoutUtils
import kotlin.math.abs

class SwipeDismissCallback(dragDirs: Int,
                           swipeDirs: Int,
                           private val swipeHandler: SwipeHandler
) : ItemTouchHelper.SimpleCallback(dragDirs, swipeDirs) {
    /**
     * Set once swipe progress passes 0.1 during an active touch. Cleared when it drops back below
     * 0.1, when a swipe completes, or in clearView.
     */
    private var swiping: Boolean = false
    /**
     * Set by any accepted move and cleared in clearView after the handler has been notified.
     */
    private var moveAccepted: Boolean = false

    override fun getMovementFlags(view: RecyclerView, viewHolder: RecyclerView.ViewHolder): Int {
        val item: ItemInfo?
        var dragDirs = 0
        var swipeDirs = 0
        if (viewHolder is ItemAdapter.ItemHolder) {
            item = swipeHandler.getItem(viewHolder)
            if (item != null) {
                val flags = item.flags
                // Bit 2 or bit 4 allows swiping toward the end, and bit 1 adds the start. For
                // example, flags 5 allow both directions, and flags 1 allow only the start.
                if (flags and 2 == 2 || flags and 4 == 4) {
                    swipeDirs = ItemTouchHelper.END
                }
                if (flags and 1 == 1) {
                    swipeDirs = swipeDirs or ItemTouchHelper.START
                }
                // Only selectable items can be dragged, and only vertically. A non-ItemHolder or a
                // missing item gets no movement at all.
                if (swipeHandler.isSelectable(item)) {
                    dragDirs = ItemTouchHelper.UP or ItemTouchHelper.DOWN
                }
            }
        }
        return ItemTouchHelper.Callback.makeMovementFlags(dragDirs, swipeDirs)
    }

    override fun onChildDraw(canvas: Canvas,
                             view: RecyclerView,
                             viewHolder: RecyclerView.ViewHolder,
                             dx: Float,
                             dy: Float,
                             actionState: Int,
                             isCurrentlyActive: Boolean
    ) {
        when (actionState) {
            ItemTouchHelper.ACTION_STATE_SWIPE -> {
                // A swipe of half the width gives a progress of 1, and RTL flips the sign. For
                // example, with width 400 and dx 100, LTR gives 0.5 and RTL gives -0.5.
                val progress = (dx / viewHolder.itemView.width) / 0.5f * (if (LayoutUtils.isRtl()) -1f else 1f)
                val absProgress = abs(progress)

                // When the holder has an action on the swiped side, only its content moves and its
                // background fades. The swipe start and end callbacks are skipped.
                if (viewHolder is ItemAdapter.SwipeableHolder && (progress < 0 && viewHolder.hasLeftAction() ||
                            progress > 0 && viewHolder.hasRightAction())) {
                    viewHolder.contentView().x = dx
                    viewHolder.backgroundView()?.alpha = AlphaCurve.interpolate(absProgress, 1f)
                    return
                }

                // The 0.1 threshold decides the direction flag. For example, a progress of 0.2
                // calls onSwipeStart(holder, true), and -0.2 passes false.
                if (isCurrentlyActive) {
                    if (swiping) {
                        if (absProgress < 0.1) {
                            swiping = false
                            swipeHandler.onSwipeEnd(viewHolder as ItemAdapter.ItemHolder)
                        }
                    } else if (absProgress > 0.1) {
                        swiping = true
                        swipeHandler.onSwipeStart(viewHolder as ItemAdapter.ItemHolder, progress > 0.1)
                    }
                }
            }
            // Drags use the default drawing; other action states draw nothing here.
            ItemTouchHelper.ACTION_STATE_DRAG -> super.onChildDraw(canvas, view, viewHolder, dx, dy, actionState, isCurrentlyActive)
        }
    }

    override fun onSwiped(viewHolder: RecyclerView.ViewHolder, direction: Int) {
        // If the swipe completes without a registered swipe start, the handler gets onSwiped with
        // the direction. Otherwise it gets onDismiss, and swiping is reset.
        if (!swiping) {
            if (viewHolder is ItemAdapter.ItemHolder) {
                swipeHandler.onSwiped(viewHolder, direction)
            }
        } else {
            if (viewHolder is ItemAdapter.ItemHolder) {
                swipeHandler.onDismiss(viewHolder)
            }
            swiping = false
        }
    }

    override fun onMove(view: RecyclerView, viewHolder: RecyclerView.ViewHolder, target: RecyclerView.ViewHolder): Boolean {
        // moveAccepted records that a move was accepted, so clearView can notify the handler
        // once after the drag ends.
        return swipeHandler.canMove(viewHolder.adapterPosition, target.adapterPosition)
                .also { allowed ->
                    if (allowed) moveAccepted = true
                }
    }

    /**
     * Drags never start from a long press, only when started explicitly.
     */
    override fun isLongPressDragEnabled() = false

    override fun clearView(view: RecyclerView, viewHolder: RecyclerView.ViewHolder) {
        // Resets the offset and alpha so a reused view does not stay shifted or tinted.
        super.clearView(view, viewHolder)
        if (viewHolder is ItemAdapter.SwipeableHolder) {
            viewHolder.backgroundView()?.alpha = 0f
            viewHolder.contentView().x = 0f
        }
        swiping = false
        // The handler is notified at most once per drag, however many moves were accepted.
        if (moveAccepted) {
            swipeHandler.onClearView(viewHolder)
            moveAccepted = false
        }
    }

    /**
     * Lowering the escape velocity lets slower flings dismiss; for example, a default of 120
     * becomes 96.
     */
    override fun getSwipeEscapeVelocity(defaultValue: Float) = defaultValue / 1.25f

    /**
     * A swipe must pass half the item width, which matches a progress of 1 on the scale above.
     */
    override fun getSwipeThreshold(viewHolder: RecyclerView.ViewHolder) = 0.5f
}

package dralalio.launcher.imported

import android.app.Activity
import android.content.Context
import android.util.AttributeSet
import android.view.View
import android.widget.FrameLayout
import kotlin.math.abs
import kotlin.math.sign

/**
 * A frame that follows its scrolling content when it is dragged past its top or bottom, with an
 * elastic pull, and tells its listeners when the drag went far enough to dismiss it.
 */
class ElasticDragDismissFrameLayout(context: Context, attrs: AttributeSet?) : FrameLayout(context, attrs) {
    /**
     * 112 dp in pixels, e.g. 224 px at density 2; measured on the drag, not the halved
     * translation.
     */
    private val dismissDistance = DISMISS_DISTANCE_DP * resources.displayMetrics.density
    private val listeners = ArrayList<DragListener>()

    /** How far the content was dragged past its edge: positive downward. */
    private var dragged = 0f

    /** Closes its activity when the frame is dragged away. */
    open class DragListener(private val activity: Activity) {
        open fun onDragDismissed() {
            activity.finishAfterTransition()
        }
    }

    fun addListener(listener: DragListener) {
        listeners.add(listener)
    }

    fun removeListener(listener: DragListener) {
        listeners.remove(listener)
    }

    override fun onStartNestedScroll(child: View, target: View, nestedScrollAxes: Int) =
        nestedScrollAxes and View.SCROLL_AXIS_VERTICAL != 0

    override fun onNestedPreScroll(target: View, dx: Int, dy: Int, consumed: IntArray) {
        // While dragged, scrolling back toward the rest position moves the frame, not the content.
        if (dragged > 0 && dy > 0 || dragged < 0 && dy < 0) {
            // Taking all of dy keeps the content still while the frame moves back.
            consumed[1] = dy
            drag(dy)
        }
    }

    override fun onNestedScroll(target: View, dxConsumed: Int, dyConsumed: Int, dxUnconsumed: Int, dyUnconsumed: Int) {
        // Only scrolling the content cannot take, past its top or bottom, moves the frame.
        drag(dyUnconsumed)
    }

    override fun onStopNestedScroll(child: View) {
        super.onStopNestedScroll(child)
        if (abs(dragged) >= dismissDistance) {
            listeners.forEach { it.onDragDismissed() }
        } else {
            // Below the distance the frame springs back; when dismissed, it stays where it is.
            animate().translationY(0f)
        }
        dragged = 0f
    }

    private fun drag(dy: Int) {
        // A scroll down (dy > 0) drags upward, so dy is subtracted.
        val next = dragged - dy
        // A drag back past the rest position stops there.
        dragged = if (dragged != 0f && sign(next) != sign(dragged)) 0f else next
        // The frame follows half the drag: a 100 px drag moves it 50 px.
        translationY = dragged * ELASTICITY
    }

    private companion object {
        const val DISMISS_DISTANCE_DP = 112f
        const val ELASTICITY = 0.5f
    }
}

package dralalio.launcher.details

import android.content.Context
import android.util.AttributeSet
import android.view.MotionEvent
import android.view.View
import android.view.ViewConfiguration
import kotlin.math.abs

/** The area around the details dialog: a tap on it, a touch that ends where it began, runs the listener. */
class DismissView(context: Context, attrs: AttributeSet?) : View(context, attrs) {
    private val touchSlop = ViewConfiguration.get(context).scaledTouchSlop
    private var downX = 0f
    private var downY = 0f
    private var listener: (() -> Unit)? = null

    fun setClickWithoutMovementListener(listener: () -> Unit) {
        this.listener = listener
    }

    override fun onTouchEvent(event: MotionEvent): Boolean {
        when (event.actionMasked) {
            MotionEvent.ACTION_DOWN -> {
                downX = event.x
                downY = event.y
            }
            MotionEvent.ACTION_UP ->
                if (abs(event.x - downX) < touchSlop && abs(event.y - downY) < touchSlop) listener?.invoke()
        }
        // Always handled, so the view keeps the gesture up to ACTION_UP and touches do not reach
        // views below.
        return true
    }
}

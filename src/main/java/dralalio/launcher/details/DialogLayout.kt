package dralalio.launcher.details

import android.content.Context
import android.util.AttributeSet
import android.widget.LinearLayout
import kotlin.math.min

/** The details dialog: a vertical layout that grows with its content up to its maximum height. */
class DialogLayout(context: Context, attrs: AttributeSet?) : LinearLayout(context, attrs) {
    /**
     * Unlimited until set, so the dialog takes whatever height it is offered.
     */
    private var maxHeight = Int.MAX_VALUE

    fun setMaxHeight(maxHeight: Int) {
        this.maxHeight = maxHeight
        requestLayout()
    }

    override fun onMeasure(widthMeasureSpec: Int, heightMeasureSpec: Int) {
        val available = MeasureSpec.getSize(heightMeasureSpec)
        // AT_MOST keeps short content short: offered 1200, maximum 800, content 500 gives 500.
        val height = if (MeasureSpec.getMode(heightMeasureSpec) == MeasureSpec.UNSPECIFIED) maxHeight else min(available, maxHeight)
        super.onMeasure(widthMeasureSpec, MeasureSpec.makeMeasureSpec(height, MeasureSpec.AT_MOST))
    }
}

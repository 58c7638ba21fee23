/*
 * Turns the parent height, window insets and dimension resources into pixel positions and sizes
 * for the favorites area, its toolbar and placed widgets. Insets are stored by updateWindowInsets.
 * setParentHeight reads those insets to derive top padding, available height, bottom padding and
 * the custom top padding, then notifies listeners. The compute and clamp methods read these stored
 * values on every call, so their results change only after those setters run.
 */
package dralalio.launcher.util

import android.appwidget.AppWidgetProviderInfo
import android.content.Context
import android.graphics.Point
import android.view.WindowInsets
import dralalio.launcher.R
import dralalio.launcher.core.LauncherContext
import dralalio.launcher.util.Features.compareInsetsByReference
import dralalio.launcher.util.Features.gestureInsetsSupported
import dralalio.launcher.util.Utils.clamp
import kotlin.math.max
import kotlin.math.min
import kotlin.math.roundToInt

class FavoritesLayoutCalculator(private val host: LauncherContext) {

    interface LayoutListener {
        fun onLayoutChanged(calculator: FavoritesLayoutCalculator)
    }

    private val context = host.context
    private val listeners = mutableListOf<LayoutListener>()
    val density = getDensity(context)

    init {
        getScaledDensity(context)
    }

    private val toolbarMarginVertical =
        context.resources.getDimensionPixelSize(R.dimen.toolbar_box_margin_vertical)

    var parentHeight: Int = 0
        private set

    var topPadding: Int = 0
        private set
    private var bottomPadding: Int = 0
    private var windowInsets: WindowInsets? = null

    /**
     * Recomputed in setParentHeight as the clamped top padding times the saved fraction, and
     * written back as that fraction by saveTopPadding.
     */
    var favoritesCustomTopPadding = 0

    /** Px from the top of the clock row's highest visible text line down to the row's bottom. */
    var bottomSpacing = 0
        private set

    fun setBottomSpacing(px: Int) {
        bottomSpacing = px
    }

    fun setParentHeight(parentHeight: Int) {
        this.parentHeight = parentHeight
        // The order is needed: computeAvailableHeight reads topPadding, and
        // computeClampedTopPadding below reads availableHeight.
        this.topPadding = getActionBarHeight()
        this.availableHeight = computeAvailableHeight()
        this.bottomPadding = computeBottomPadding()
        // With no saved fraction the default 1 keeps this equal to the clamped top padding, before
        // the custom min and max resources bound it.
        this.favoritesCustomTopPadding = clampTopPadding(
            (computeClampedTopPadding() * host.preferences.getFloat(
                "dralalio.launcher.key.FAVORITES_TOP_PADDING_PERCENTAGE", 1f)
            ).roundToInt()
        )

        (this.listeners.toMutableList()).forEach {
            // Iterates a copy, so a listener can add or remove listeners inside its callback
            // without breaking the loop.
            it.onLayoutChanged(this)
        }
    }


    fun computeClampedTopPadding(): Int = availableHeight.clamp(
        context.resources.getDimensionPixelSize(R.dimen.favorites_top_padding_min),
        context.resources.getDimensionPixelSize(R.dimen.favorites_top_padding_max)
    )

    var availableHeight: Int = 0
        private set

    var favoritesTopPadding: Int = 0

    fun computeToolbarHeight(): Int {
        return getActionBarHeight() + context.resources.getDimension(R.dimen.toolbar_padding_size).toInt()
    }

    /**
     * With content 2000 px, density 2 and topPadding 168 this gives (2000 - 1000 + 400) / 2 = 700;
     * short screens fall back to topPadding.
     */
    private fun computeAvailableHeight(): Int = max(
        (((computeContentHeight() - 500 * density) + computeContentHeight() * 0.2f) / 2f).roundToInt(),
        topPadding
    )


    private fun computeMaxHeight(): Int = computeContentHeight() - topPadding
    private fun computeBottomPadding(): Int =
        context.resources.getDimensionPixelSize(R.dimen.bottom_padding)

    /**
     * Falls back to 0 when the theme has no actionBarSize, and recycles the TypedArray right after
     * the read.
     */
    private fun getActionBarHeight(): Int {
        val styledAttributes =
            context.theme.obtainStyledAttributes(intArrayOf(android.R.attr.actionBarSize))
        val actionBarSize = styledAttributes.getDimension(0, 0f).toInt()
        styledAttributes.recycle()
        return actionBarSize
    }

    fun computeBottomBoundary(): Int = parentHeight - systemBottomInset

    /**
     * Centers the widget on widgetY, keeps it below the available-height line, and pulls it up if
     * its bottom passes computeBottomBoundary. For example, with top inset 50, availableHeight
     * 700, topOffset 218, widgetY 900 and height 400, the centered 700 is above the 750 bound, so
     * y becomes min(750, 900) = 750, and 1150 fits a 2100 boundary.
     */
    fun clampWidgetY(widgetY: Int, widgetHeight: Int): Int {
        val topOffset = computeTopOffset()
        val bottomOffset = computeBottomBoundary()
        val lowerBound = max(systemTopInset + availableHeight, topOffset)
        var y = widgetY - (widgetHeight / 2f).toInt()
        if (y < lowerBound) {
            y = max(
                min(
                    lowerBound,
                    widgetY
                ), topOffset
            )
        }
        // Runs after the top clamp, so a widget taller than the free space stays at topOffset and
        // its bottom may still pass the boundary.
        if (y + widgetHeight > bottomOffset) {
            y = max(bottomOffset - widgetHeight, topOffset)
        }
        return y
    }

    /**
     * Starts at the larger of eventX and the midpoint formula; if the widget would then pass
     * ceilX, it is moved left to end at ceilX, but never left of eventX.
     */
    fun clampWidgetX(eventX: Int, ceilX: Int, widgetWidth: Int): Int {
        val offsetX = max(
            (computeScaledHeight() + (parentHeight - bottomPadding - (widgetWidth))) / 2,
            eventX
        )
        return when {
            offsetX + widgetWidth > ceilX -> {
                max(
                    eventX,
                    ceilX - widgetWidth
                )
            }
            else -> {
                offsetX
            }
        }
    }

    // VARIABLE CONTENT HEIGHT

    fun computeFavoritesHeight(): Int = computeMaxHeight()
        .clamp(
            (80 * density).toInt(),
            (500 * density).toInt()
        )

    // COMPUTE DERIVED DIMENSIONS

    fun computeScaledHeight() = (availableHeight * 1.1f).toInt()

    fun computeTopOffset() = topPadding + systemTopInset

    fun computeContentHeight(): Int {
        return parentHeight - systemTopInset - systemBottomInset
    }

    /**
     * Scales y by the section size and keeps it between half and all of the space below
     * topPadding; with content 2000, topPadding 200 and a 100 px section, y = 3 gives 300, raised
     * to 900.
     */
    fun clampScrollbarPosition(y: Int): Int = max(computeContentHeight() - topPadding, 0)
        .let { maxY ->
            (maxY / 2f).toInt()
                .let { minY ->
                    (y * context.resources.getDimension(R.dimen.scrollbar_section_size))
                        .toInt().clamp(
                            minY,
                            maxY
                        )
                }
        }

    fun clampTopPadding(padding: Int) = padding.clamp(
        context.resources.getDimensionPixelSize(R.dimen.favorites_custom_top_padding_min),
        context.resources.getDimensionPixelSize(
            R.dimen.favorites_custom_top_padding_max
        )
    )

    fun computeWidgetSize(widget: AppWidgetProviderInfo): Point {
        return Point(
            (widget.minWidth * density).toInt(),
            (widget.minHeight * density).toInt()
        )
    }

    /**
     * Heights above one virtual cell become at least two cells, others at least the initial
     * minimum; with a 100 px cell, 150 becomes 200.
     */
    fun computeWidgetHeight(requestedHeight: Int): Int {
        val widgetVirtualCellHeight =
            context.resources.getDimensionPixelSize(R.dimen.widget_virtual_cell_height)
        return when {
            requestedHeight > widgetVirtualCellHeight -> {
                max(
                    requestedHeight,
                    widgetVirtualCellHeight * 2
                )
            }
            else -> {
                max(
                    requestedHeight,
                    context.resources.getDimensionPixelSize(R.dimen.widget_min_initial_height)
                )
            }
        }
    }

    fun computeWidgetPaddingTotal() =
        (context.resources.getDimensionPixelSize(R.dimen.widget_padding) * 2)

    /**
     * A custom padding of 300 over a clamped padding of 600 saves 0.5, which setParentHeight
     * reapplies at any later height.
     */
    fun saveTopPadding() {
        host.preferences.edit()
            .putFloat(
                "dralalio.launcher.key.FAVORITES_TOP_PADDING_PERCENTAGE",
                favoritesCustomTopPadding / computeClampedTopPadding()
                    .toFloat()
            )
            .apply()
    }

    // Returns true when the stored insets were replaced by the given ones
    fun updateWindowInsets(windowInsets: WindowInsets): Boolean {
        // With compareInsetsByReference the whole objects are compared; otherwise only the top and
        // bottom system-window insets count, so a change on the sides alone is not stored. The
        // first call always stores, because nothing is stored yet.
        val shouldUpdate = if (compareInsetsByReference) {
            windowInsets != this.windowInsets
        } else {
            windowInsets.systemWindowInsetTop != this.windowInsets?.systemWindowInsetTop
                    || windowInsets.systemWindowInsetBottom != this.windowInsets?.systemWindowInsetBottom
        }
        if (shouldUpdate) {
            this.windowInsets = windowInsets
        }
        return shouldUpdate
    }

    /**
     * Each inset getter returns 0 until insets are stored, and the gesture getters also return 0
     * when gestureInsetsSupported is false.
     */
    val systemTopInset get() = windowInsets?.systemWindowInsetTop ?: 0
    val systemBottomInset get() = windowInsets?.systemWindowInsetBottom ?: 0
    val systemGestureTop get() = if (gestureInsetsSupported) windowInsets?.systemGestureInsets?.top ?: 0 else 0
    val systemGestureBottom get() = if (gestureInsetsSupported) windowInsets?.systemGestureInsets?.bottom ?: 0 else 0

    val toolbarMarginVerticalValue get() = toolbarMarginVertical

    // LISTENERS

    fun addListener(listener: LayoutListener, notify: Boolean) {
        listeners.add(listener)
        // With notify the new listener gets the current layout at once. Adding the same listener
        // twice gets it called twice on each change.
        if (notify) {
            listener.onLayoutChanged(this)
        }
    }

    fun removeListener(listener: LayoutListener) {
        listeners.remove(listener)
    }

    companion object {
        fun getDensity(context: Context) = context.resources.displayMetrics.density
        fun getScaledDensity(context: Context) = context.resources.displayMetrics.scaledDensity
    }
}

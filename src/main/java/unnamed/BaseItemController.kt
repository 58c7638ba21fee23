package unnamed

import dralalio.launcher.core.LauncherContext
import dralalio.launcher.scrollbar.ScrollTarget
import dralalio.launcher.util.FavoritesLayoutCalculator
import dralalio.launcher.util.GoogleIcon

/**
 * A section of the launcher: it owns its rows ([items]) and shows them through the launcher's
 * [ItemAdapter] while attached. The lifecycle hooks are called by the activity showing it; Back
 * leaves it for its [parent].
 */
abstract class BaseItemController(
    val launcher: LauncherContext,
    id: Int,
    sections: Array<Int>,
    val parent: BaseItemController?
) : ScrollTarget {
    /**
     * The adapter reads this list on every count and bind, so a change needs a matching notify.
     */
    var items: MutableList<ItemSource> = ArrayList()

    /** True while the adapter shows this controller's rows. */
    var isAttached = false
        /**
         * The adapter's attach sets this and clears it on the previous host.
         */
        internal set

    val adapter: ItemAdapter get() = launcher.itemAdapter

    private val layoutListener = object : FavoritesLayoutCalculator.LayoutListener {
        override fun onLayoutChanged(calculator: FavoritesLayoutCalculator) = onLayoutCalculated(calculator)
    }

    /** Ends a subclass's setup: from now on each layout change reaches [onLayoutCalculated]. */
    protected fun finishSetup() {
        // Removed again in onDestroy; a subclass that never calls finishSetup never hears layout
        // changes.
        launcher.layoutCalculator.addListener(layoutListener, false)
    }

    open fun onCreate() {}

    open fun onSetup() {}

    open fun onResume() {}

    /** Builds the rows again from current data. */
    open fun rebuild() = adapter.notifyDataSetChanged()

    open fun onStopped() {}

    open fun onBackPressed() {}

    override fun onAttached() {}

    open fun onShown(): Boolean = false

    /**
     * An override must call super, or the layout listener stays registered.
     */
    open fun onDestroy() {
        launcher.layoutCalculator.removeListener(layoutListener)
    }

    open fun onLayoutCalculated(layout: FavoritesLayoutCalculator) {}

    open fun getGoogleButtonIcon(): GoogleIcon? = null

    open fun createSection(): BaseItemController = launcher.sectionFactory.createSection()

    open fun isRemovable(): Boolean = true

    override fun scrollTo(position: Int) = adapter.scrollToPosition(position)
}

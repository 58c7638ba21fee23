package unnamed

import android.content.Context
import dralalio.launcher.core.LauncherContext
import dralalio.launcher.scrollbar.ScrollSectionIndex
import dralalio.launcher.util.FavoritesLayoutCalculator
import dralalio.launcher.util.HeaderView
import dralalio.launcher.util.SearchBar
import kotlinx.coroutines.launch

/**
 * A list screen that builds its rows in the background ([updateHSIListAndScrollbarAsync]) and then
 * hands them and its scrollbar sections on.
 */
abstract class BaseScreen(
    launcher: LauncherContext,
    id: Int,
    sections: Array<Int>,
    parent: BaseItemController?
) : BaseItemController(launcher, id, sections, parent) {
    val host: LauncherContext get() = launcher

    /** The scrollbar's view of this screen, made by [updateScrollbar]. */
    var section: ListSection? = null
        private set

    fun context(): Context = launcher.context

    init {
        // Every screen registers for layout changes as soon as it is built.
        finishSetup()
    }

    /** Starts building the rows. */
    protected fun onCreated() {
        // Each call launches a separate build in the launcher's scope.
        launcher.launch { updateHSIListAndScrollbarAsync() }
    }

    abstract suspend fun updateHSIListAndScrollbarAsync()

    override fun rebuild() = onCreated()

    fun updateItems(rows: List<ItemSource>) {
        // A copy, so later changes to the caller's list do not reach the adapter unnotified.
        items = ArrayList(rows)
        // A detached screen only stores the rows; attach notifies the adapter once the screen is
        // shown.
        if (isAttached) adapter.notifyDataSetChanged()
    }

    /** Keeps the sections, together with the rows they index; the scrollbar gets them while this screen is shown. */
    fun updateScrollbar(entries: List<ScrollSectionIndex.SectionEntry>) {
        // Call this after updateItems, because the section takes the items as they are now.
        val newSection = ListSection(entries, items)
        section = newSection
        if (isAttached) launcher.scrollbarController.setCurrentSection(newSection, false)
    }

    /** The adapter showing the screens. */
    fun container(): ItemAdapter = adapter

    open fun isCollapsible(): Boolean = false

    open fun getSearchBar(): SearchBar? = null

    open fun onHeaderUpdated(headerView: HeaderView) {}

    /** A new layout gives the header a new height. */
    override fun onLayoutCalculated(layout: FavoritesLayoutCalculator) = onHeaderUpdated(launcher.headerView())

    open fun hasHeader(): Boolean = false
}

/*
 * Shows every stored item in one scroll section, with a header entry first and three
 * ShortcutFolder entries after the items, and builds that list off the main thread into a
 * ScrollSectionIndex that feeds both the item list and the scrollbar. The "key_toolbar" preference
 * decides whether a SearchBar exists: there is one only while the toolbar is off. toggleToolbar
 * flips the flag, replaces the search bar, saves the flag and then notifies listeners. headerRef
 * holds the latest HeaderItem, which both the background rebuild and onHeaderUpdated use.
 */
package unnamed

import dralalio.launcher.R
import dralalio.launcher.core.LauncherContext
import dralalio.launcher.scrollbar.ScrollSection
import dralalio.launcher.scrollbar.ScrollSectionIndex
import dralalio.launcher.util.SearchBar
import dralalio.launcher.util.HeaderView
import java.util.concurrent.atomic.AtomicReference
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

class AllAppsScreen(launcher: LauncherContext, controller: HomeScreenController) :
        BaseScreen(launcher, 1, arrayOf(9), controller) {
    private var toolbarEnabled = launcher.preferences.getBoolean("key_toolbar", false)
    /**
     * An AtomicReference because the rebuild reads it on the IO dispatcher while onHeaderUpdated
     * may replace it.
     */
    private var headerRef = AtomicReference<ItemSource>(HeaderItem(launcher, launcher.headerView().getAvailableHeight()))

    private var searchBar: SearchBar? = if(!toolbarEnabled) SearchBar(context(), R.drawable.ic_outline_search_24dp) else null

    init {
        // Runs after the fields above, since Kotlin initializes in declaration order, so
        // toolbarEnabled, headerRef and searchBar are set when onCreated runs.
        onCreated()
    }

    override fun onResume() {
        super.onResume()
        host.recyclerAdapter.refresh()
    }

    fun toggleToolbar() {
        toolbarEnabled = !toolbarEnabled
        // The search bar is replaced before the listeners are called, so getSearchBar already
        // returns the new value when they run.
        setSearchBar(if(!toolbarEnabled) SearchBar(context(), R.drawable.ic_outline_search_24dp) else null)
        host.preferences.edit()
            .putBoolean("key_toolbar", toolbarEnabled)
            .apply()
        host.listeners.onToolbarToggled(this)
    }

    override fun isCollapsible(): Boolean {
        // Refreshes the adapter as a side effect and always reports the screen as collapsible.
        host.recyclerAdapter.refresh()
        return true
    }

    override fun getSearchBar(): SearchBar? {
        return searchBar
    }

    fun setSearchBar(searchBar: SearchBar?) {
        this.searchBar = searchBar
    }

    override suspend fun updateHSIListAndScrollbarAsync() {
        // build the section index in the background
        val sectionIndex = withContext(Dispatchers.IO) {
            val itemList = host.itemStore().getAllItems()
            val index =
                ScrollSectionIndex(
                    host,
                    itemList.size
                )
            // The header is added first so that it lands at position 0, which onHeaderUpdated
            // relies on when it writes items[0].
            index.addSection(ScrollSection(1))
            index.addItem(headerRef.get())
            for (info: ItemInfo in itemList) {
                var item: IterableItem = ItemEntryHolder(host, 0, info)
                // Only AppSlot entries are wrapped by the scrollbar controller.
                if (info is AppSlot) {
                    item = host.scrollbarController.wrap(item)
                }
                index.addItem(item)
            }
            // The three folders are appended after every stored item, in the order 5, 1, 2.
            index.addItem(ShortcutFolder(host, 5))
            index.addItem(ShortcutFolder(host, 1))
            index.addItem(ShortcutFolder(host, 2))

            index
        }
        updateItems(sectionIndex.items)
        updateScrollbar(sectionIndex.sections)
    }

    override fun onHeaderUpdated(headerView: HeaderView) {
        val header = HeaderItem(host, headerView.getAvailableHeight())
        headerRef.set(header)
        // Before the first build the list is empty and nothing is replaced, but the next rebuild
        // still picks up the new header from headerRef.
        if (!items.isEmpty()) {
            items[0] = header
            if (container().isHeaderVisible(this))
                container().updateVisibility(0)

        }
    }

    override fun hasHeader() = true

    override fun isRemovable() = false
}

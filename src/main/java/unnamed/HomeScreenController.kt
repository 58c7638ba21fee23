/*
 * Keeps the home screen's rows: one per item resolved by the three providers, plus a clock row, an
 * optional pending widget-section row and an optional notification row. Widget-host callbacks
 * gather affected items into a list, and updateItem re-resolves each one through the providers to
 * insert, replace, move or remove its row. Lookups use a binary search with HomeItemComparator, so
 * they rely on items being in slot-then-rank order. hsiListener or adapter is notified only while
 * attached, and the initialized flag makes callbacks no-ops until the constructor's first rebuild
 * has run.
 */
package unnamed

import android.content.SharedPreferences
import android.graphics.drawable.Drawable
import dralalio.launcher.R
import dralalio.launcher.core.LauncherContext
import dralalio.launcher.imported.ClockWidget
import dralalio.launcher.notification.HsiFactory
import dralalio.launcher.notification.NotificationEntry
import dralalio.launcher.purchase.PurchaseModel
import dralalio.launcher.util.ArrayUtils
import dralalio.launcher.util.ErrorReporter
import dralalio.launcher.util.FavoritesLayoutCalculator
import dralalio.launcher.util.GoogleIcon
import dralalio.launcher.util.HomeAnalytics
import dralalio.launcher.util.ItemList
import dralalio.launcher.util.RecyclerAdapter
import java.util.Collections
import java.util.Comparator

/**
 * Registers itself in init as a listener for clock, widget host, home events, purchases and
 * preferences; onDestroy unregisters only the widget host and detaches the providers.
 */
class HomeScreenController(launcher: LauncherContext, private val hsiListener: AdapterNotifier) : BaseItemController(launcher, 0, arrayOf(4, 6, 9, 1, 7), null), ClockWidget.ClockListener, ItemHost.ItemChangeListener, HomeActions.LaunchItem,
    SharedPreferences.OnSharedPreferenceChangeListener, PurchaseModel.BillingResultCallback, PurchaseModel.CompletionListener {

    private val appsProvider = AppsProvider(launcher, this)
    private val widgetProvider = WidgetProvider(launcher, this)
    private val shortcutProvider = MediaSuggestionsManager(launcher, this)
    private val recyclerAdapter = RecyclerAdapter(launcher, this)
    private val hsiFactory = launcher.hsiFactory
    /**
     * Order matters: findHomeInfo takes the first provider that yields a view model, and
     * rebuildItems skips items an earlier provider already turned into a row, so shortcutProvider
     * wins over appsProvider, which wins over widgetProvider.
     */
    private val providers = listOf(shortcutProvider, appsProvider, widgetProvider)
    private var hideDesktopLabels: Boolean = false
    /**
     * Persisted under the SWAP_CLOCK_WITH_WIDGET preference key; read in init, flipped and saved
     * by toggleClockSwap, and passed to every new clock row.
     */
    private var swapClockWithWidget: Boolean
    private val itemComparator = HomeItemComparator()
    private var googleButtonIcon: GoogleIcon? = null
    /**
     * Stays false until rebuildItems in init has built the first list; updateItem and the
     * widget-host callbacks return early before then.
     */
    private var initialized = false
    private var notificationHsi: NotificationHsi? = null
    private var clockItem: ClockWeatherItem? = null
    private var pendingHsi: WidgetSectionItem? = null

    init {
        val prefs = launcher.preferences
        swapClockWithWidget = prefs.getBoolean("dralalio.launcher.key.SWAP_CLOCK_WITH_WIDGET", false)
        googleButtonIcon = loadGoogleIcon()
        // Passing false only reads the preference, because no rows exist yet; rebuildItems then
        // applies the flag as it creates each row.
        setHideDesktopLabels(false)
        launcher.clockListeners.register(this)
        launcher.widgetSource.host.register(this)
        rebuildItems()
        // Set after the first rebuild, so the guarded callbacks cannot reconcile against a list
        // that is still being built.
        initialized = true
        refreshAdapter()
        launcher.homeEvents.register(this)
        launcher.purchaseModel.addPurchaseListener(this)
        launcher.purchaseModel.addListener(this, false)
        prefs.registerOnSharedPreferenceChangeListener(this)
        finishSetup()
        shortcutProvider.requestRefresh()
    }

    private fun refreshList() {
        recyclerAdapter.requestUpdate(4)
    }

    /**
     * Returns true when the list changed. Returns false before init, or when the item neither
     * resolves through any provider nor already has a row. A linear scan by item equality finds
     * the old row, and a binary search finds where the new row belongs.
     */
    private fun updateItem(item: ItemInfo): Boolean {
        if (!initialized)
            return false
        val flagAttached = isAttached
        val resultHsi = findHomeInfo(item)
        var existingHsi: HomeInfoHsi? = null
        var existingIndex = 0
        for (hsi in items) {
            if (hsi is HomeInfoHsi && hsi.item == item) {
                existingHsi = hsi
                break
            }
            // Counts up to items.size when no row matches, but the index is only read when
            // existingHsi was found.
            existingIndex++
        }
        if (resultHsi == null) {
            if (existingHsi != null) {
                items.removeAt(existingIndex)
                if (flagAttached)
                    hsiListener.onRemoved(existingIndex)
                return true
            }
            return false
        }
        // Collections.binarySearch returns a row's index when one with equal slot and rank exists,
        // otherwise -(insertion point)-1; for example, -3 stands for position 2.
        var newIndex = ArrayUtils.insertionIndex(indexOfItem(resultHsi, items))
        if (existingHsi == null) {
            // Item not found, add new
            items.add(newIndex, resultHsi)
            if (flagAttached)
                hsiListener.onInserted(newIndex)
            return true
        } else if (existingIndex == newIndex) {
            items[existingIndex] = resultHsi
            if (flagAttached)
                hsiListener.onChanged(existingIndex)
            return true
        }
        // The target index was computed with the old row still present. If the old row sorts
        // before the new one, removing it shifts the target down by one. For example, an old row
        // at 1 and a target of 4 give a final index of 3.
        val compare = itemComparator.compare(existingHsi, resultHsi)
        items.removeAt(existingIndex)
        if (compare < 0)
            newIndex--
        items.add(newIndex, resultHsi)
        if (flagAttached)
            adapter.notifyItemMoved(existingIndex, newIndex)
        return true
    }

    /**
     * Null removes the current pending row. Otherwise the item is cast to FolderEntry, which
     * throws if it is anything else, and placed with add = true, so it replaces a row of equal
     * slot and rank or is inserted.
     */
    private fun setPendingItem(item: ItemInfo?) {
        if (item == null) {
            val oldHsi = pendingHsi
            if (oldHsi != null) {
                placeItem(oldHsi, false)
                pendingHsi = null
            }
            return
        }
        val newHsi = WidgetSectionItem(launcher, item as FolderEntry)
        placeItem(newHsi, true)
        pendingHsi = newHsi
    }

    /**
     * Replaces items with a new list without notifying anyone; rebuild() sends the data-set
     * change. Each item is checked only against rows from earlier providers. The pending and clock
     * rows are then placed by binary search among the appended provider rows.
     */
    private fun rebuildItems() {
        items = ArrayList()
        for (provider in providers) {
            val itemCount = items.size
            for (itemInfo in provider.items) {
                var i = 0
                while (i < itemCount) {
                    val hsi = items[i]
                    if (hsi is HomeInfoHsi && hsi.item == itemInfo) {
                        break
                    }
                    i++
                }
                if (i == itemCount) {
                    val viewModel = provider.createItemViewModel(itemInfo)
                    if (viewModel != null) {
                        val newHsi = hsiFactory.create(viewModel)
                        if (hideDesktopLabels) {
                            newHsi.setLabelsHidden(true)
                        }
                        items.add(newHsi)
                    }
                }
            }
        }
        setPendingItem(launcher.widgetSource.host.pendingItem)
        createClockHsi()
    }

    /**
     * Returns null when the Google button preference is off or the drawable can't be loaded.
     */
    private fun loadGoogleIcon(): GoogleIcon? {
        val prefs = launcher.preferences
        if (!prefs.getBoolean("dralalio.launcher.key.GOOGLE_BUTTON", false))
            return null
        val drawable: Drawable? = launcher.resources.getDrawable(R.drawable.ic_google)
        return if (drawable != null) GoogleIcon(drawable) else null
    }

    /**
     * The notification row is lost when rebuildItems swaps in a new list, so the one still held in
     * notificationHsi is placed again before the full refresh.
     */
    override fun rebuild() {
        rebuildItems()
        notificationHsi?.let { placeItem(it, true) }
        adapter.notifyDataSetChanged()
    }

    fun addItems(items: List<ItemInfo>) {
        updateItems(items)
        refreshList()
    }

    private fun updateItems(items: List<ItemInfo>) {
        for (item in items) {
            updateItem(item)
        }
    }

    override fun onCreate() {
        scrollToClock()
    }

    override fun onBackPressed() {
        recyclerAdapter.requestUpdate(10)
    }

    override fun onHomeAction(): Boolean {
        launcher.suggestionsController.updateSuggestionVisibility()
        return true
    }

    override fun onResume() {
        HomeAnalytics.trackOpen(launcher.resources)
    }

    override fun onStopped() {
        super.onStopped()
        launcher.suggestionsController.setActive(false)
    }

    fun getWidgetProvider(): WidgetProvider {
        return widgetProvider
    }

    fun getRecyclerAdapter(): RecyclerAdapter {
        return recyclerAdapter
    }

    override fun onAttached() {
        HomeAnalytics.trackClose(launcher.resources)
    }

    /**
     * Removes the current clock row first so it doesn't stay in the list if the new row sorts
     * elsewhere. The new flag is saved with apply(), which writes asynchronously, before the
     * replacement row is built from it.
     */
    fun toggleClockSwap() {
        val oldHsi = clockItem
        if (oldHsi != null) {
            placeItem(oldHsi, false)
        }
        swapClockWithWidget = !swapClockWithWidget
        launcher.preferences.edit().putBoolean("dralalio.launcher.key.SWAP_CLOCK_WITH_WIDGET", swapClockWithWidget).apply()
        createClockHsi()
    }

    override fun getGoogleButtonIcon(): GoogleIcon? {
        return googleButtonIcon
    }

    fun setGoogleIcon(googleIcon: GoogleIcon?) {
        googleButtonIcon = googleIcon
    }

    override fun createSection(): BaseItemController {
        return launcher.sectionFactory.createSection()
    }

    fun getShortcutProvider(): MediaSuggestionsManager {
        return shortcutProvider
    }

    /**
     * Does nothing when there is no pending row or it is no longer in the list.
     */
    fun scrollToPendingItem() {
        val hsi = pendingHsi
        if (hsi != null) {
            val itemCount = items.size
            for (i in 0 until itemCount) {
                if (items[i] == hsi) {
                    adapter.scrollToPosition(i)
                    return
                }
            }
        }
    }

    override fun onShown(): Boolean {
        HomeAnalytics.trackVisible(launcher.resources)
        return true
    }

    /**
     * An empty list is passed over silently; a non-empty list without the clock row is reported to
     * ErrorReporter with its contents and is not scrolled.
     */
    fun scrollToClock() {
        val itemCount = items.size
        for (i in 0 until itemCount) {
            if (items[i] == clockItem) {
                adapter.scrollToPosition(i)
                return
            }
        }
        if (!items.isEmpty())
            ErrorReporter.report(RuntimeException("ClockHSI not found, hsiList: $items"))
    }

    fun refreshAdapter() {
        recyclerAdapter.requestUpdate()
    }

    /**
     * Reacts only to the Google button key; changes to the label or clock-swap keys are not
     * handled here.
     */
    override fun onSharedPreferenceChanged(preferences: SharedPreferences, key: String?) {
        if (key == "dralalio.launcher.key.GOOGLE_BUTTON") {
            setGoogleIcon(loadGoogleIcon())
            launcher.settingsRegistry.register(this)
        }
    }

    override fun onSetup() {
        super.onSetup()
        launcher.suggestionsController.setActive(true)
        launcher.suggestionsController.updateSuggestionVisibility()
    }

    /**
     * With add = true, a row of equal slot and rank is replaced in place; otherwise the row is
     * inserted. Called from rebuildItems, toggleClockSwap and onLayoutCalculated.
     */
    fun createClockHsi() {
        val newHsi = ClockWeatherItem(launcher, swapClockWithWidget, launcher.homeConfig.sectionId)
        placeItemAndRefresh(newHsi, true)
        clockItem = newHsi
    }

    override fun onDestroy() {
        super.onDestroy()
        launcher.widgetSource.host.unregister(this)
        providers.forEach { it.onDetach() }
    }

    override fun isRemovable(): Boolean {
        return false
    }

    /**
     * With applyNow false, only the flag is stored. With true, every row is updated and the whole
     * adapter is refreshed while attached.
     */
    fun setHideDesktopLabels(applyNow: Boolean) {
        hideDesktopLabels = launcher.preferences.getBoolean("dralalio.launcher.key.HIDE_DESKTOP_LABELS", false)
        if (applyNow) {
            for (hsi in items) {
                hsi.setLabelsHidden(hideDesktopLabels)
            }
            if (isAttached)
                adapter.notifyDataSetChanged()
        }
    }

    /**
     * Reconciles the section's items, the added item and, except for section 6, the default
     * section's items, each through updateItem. The !! throws if the section is missing from
     * widgetSource.sections.
     */
    override fun onItemAdded(section: Int, info: ItemInfo) {
        if (!initialized) {
            return
        }
        shortcutProvider.onSectionChanged(section)
        widgetProvider.onSectionChanged(section)
        val itemList = ItemList<ItemInfo>()
        itemList.addAll(launcher.widgetSource.sections[section]!!.items)
        itemList.add(info)
        if (section != 6)
            itemList.addAll(launcher.widgetSource.defaultSection.items)
        addItems(itemList)
    }

    // Sorted position of the item; negative if absent (binary search insertion point)
    private fun indexOfItem(hsi: ItemSource, list: List<ItemSource>): Int {
        return Collections.binarySearch(list, hsi, itemComparator)
    }

    /**
     * Returns the row from the first provider that builds a view model, with labels hidden when
     * the flag is set, or null if no provider accepts the item.
     */
    private fun findHomeInfo(itemInfo: ItemInfo): HomeInfoHsi? {
        for (provider in providers) {
            val viewModel = provider.createItemViewModel(itemInfo)
            if (viewModel != null) {
                val resultHsi = hsiFactory.create(viewModel)
                if (hideDesktopLabels) {
                    resultHsi.setLabelsHidden(true)
                }
                return resultHsi
            }
        }
        return null
    }

    /**
     * Orders rows by slot, then by rank. Both arguments must be PositionedSource or the cast
     * throws. For example, slot 2 rank 5 against slot 2 rank 1 gives 4, so the second sorts first.
     */
    class HomeItemComparator : Comparator<ItemSource> {

        override fun compare(first: ItemSource, second: ItemSource): Int {
            first as PositionedSource
            second as PositionedSource
            val result = first.slot - second.slot
            return if (result == 0) first.rank - second.rank else result
        }
    }

    /**
     * Does nothing if no row with equal slot and rank is found. payloadOnly sends a partial change
     * with payload 2 instead of a full rebind.
     */
    fun replaceNotificationItem(notificationHsi: NotificationHsi, payloadOnly: Boolean) {
        val index = indexOfItem(notificationHsi, items)
        if (index < 0) return
        if (payloadOnly)
            hsiListener.onChangedPayload(index, 2)
        else
            hsiListener.onChanged(index)
    }

    /**
     * Throws for anything that is not a PositionedSource. With add = false, it removes whichever
     * row shares hsi's slot and rank, which need not be hsi itself. If no such row exists, hsi is
     * inserted even when add is false.
     */
    private fun placeItem(hsi: ItemSource, add: Boolean) {
        if (hsi !is PositionedSource) {
            throw RuntimeException()
        }
        val flagAttached = isAttached
        val itemIndex = indexOfItem(hsi, items)
        if (itemIndex < 0) {
            val insertIndex = ArrayUtils.insertionIndex(itemIndex)
            items.add(insertIndex, hsi)
            if (flagAttached)
                hsiListener.onInserted(insertIndex)
        } else {
            if (add) {
                items[itemIndex] = hsi
                if (flagAttached)
                    hsiListener.onChanged(itemIndex)
            } else {
                items.removeAt(itemIndex)
                if (flagAttached)
                    hsiListener.onRemoved(itemIndex)
            }
        }
    }

    /**
     * Clears the old row's info first. A non-null info then replaces or inserts a new row, while
     * null removes the old row and forgets it.
     */
    fun setNotificationInfo(notificationInfo: HsiFactory.NotificationInfo?) {
        val oldHsi = notificationHsi
        oldHsi?.clearInfo()
        if (notificationInfo != null) {
            val newHsi = NotificationHsi(launcher, notificationInfo)
            placeItem(newHsi, true)
            notificationHsi = newHsi
        } else {
            if (oldHsi != null) {
                placeItem(oldHsi, false)
                notificationHsi = null
            }
        }
    }

    /** Shows the newest notification: an update of the one shown keeps its row and rebinds it. */
    fun showNotification(entry: NotificationEntry?) {
        val hsi = notificationHsi
        // A null entry, no current row or a different entry goes to setNotificationInfo, which
        // builds a fresh row or, for null, removes the current one.
        if (entry != null && hsi != null && hsi.info?.entry == entry) {
            setNotificationEntry(entry)
            replaceNotificationItem(hsi, false)
        } else setNotificationInfo(entry?.let { HsiFactory.NotificationInfo(it) })
    }

    fun setNotificationEntry(notificationEntry: NotificationEntry) {
        notificationHsi?.updateEntry(notificationEntry)
    }

    /**
     * Follows the same path as onItemAdded. The removed item is included, so updateItem drops its
     * row if no provider resolves it any more.
     */
    override fun onItemRemoved(section: Int, info: ItemInfo) {
        if (!initialized) {
            return
        }
        shortcutProvider.onSectionChanged(section)
        widgetProvider.onSectionChanged(section)
        val itemList = ItemList<ItemInfo>()
        itemList.addAll(launcher.widgetSource.sections[section]!!.items)
        itemList.add(info)
        if (section != 6)
            itemList.addAll(launcher.widgetSource.defaultSection.items)
        addItems(itemList)
    }

    /**
     * Both old and new items are reconciled, so rows for items that no longer resolve disappear
     * and new ones are inserted in order.
     */
    override fun onItemRangeChanged(section: Int, oldItems: List<ItemInfo>, newItems: List<ItemInfo>) {
        if (!initialized) {
            return
        }
        super.onItemRangeChanged(section, oldItems, newItems)
        shortcutProvider.onSectionChanged(section)
        widgetProvider.onSectionChanged(section)
        val itemList = ItemList<ItemInfo>(newItems.size)
        itemList.addAll(oldItems)
        itemList.addAll(newItems)
        if (section != 6)
            itemList.addAll(launcher.widgetSource.defaultSection.items)
        addItems(itemList)
    }

    /**
     * Restored items are handed to every provider before reconciliation, so updateItem resolves
     * them against the providers' updated state. The full refresh happens only while attached and
     * when newItems is non-empty.
     */
    override fun onItemsUpdated(oldItems: List<ItemInfo>, newItems: List<ItemInfo>, restoredItems: List<ItemInfo>) {
        if (!initialized) {
            return
        }
        if (isAttached && newItems.isNotEmpty())
            adapter.notifyDataSetChanged()
        if (restoredItems.isNotEmpty()) {
            for (provider in providers) {
                provider.updateItems(restoredItems)
            }
            val itemList = ItemList<ItemInfo>()
            itemList.addAll(restoredItems)
            itemList.addAll(launcher.widgetSource.defaultSection.items)
            addItems(itemList)
        }
    }

    /**
     * Rebuilds the clock row after each layout pass.
     */
    override fun onLayoutCalculated(layout: FavoritesLayoutCalculator) {
        super.onLayoutCalculated(layout)
        createClockHsi()
    }

    /**
     * Scrolls only while this controller is the adapter's current host.
     */
    override fun onClockUpdated() {
        if (adapter.currentHost == this) {
            scrollToClock()
        }
    }

    /**
     * Only replacements in section 5 change the pending row, and a null newItem removes it.
     */
    override fun onItemReplaced(section: Int, oldItem: ItemInfo?, newItem: ItemInfo?) {
        if (section == 5) {
            setPendingItem(newItem)
        }
    }

    override fun onBillingResult(accessFlags: PurchaseModel.AccessFlags) {
        recyclerAdapter.requestUpdate(16)
    }

    /**
     * Places the row, then asks recyclerAdapter for an update with the same code refreshList
     * always uses.
     */
    fun placeItemAndRefresh(item: ItemSource, add: Boolean) {
        placeItem(item, add)
        refreshList()
    }

}

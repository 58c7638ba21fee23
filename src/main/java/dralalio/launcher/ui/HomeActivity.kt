package dralalio.launcher.ui

import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.os.Bundle
import android.view.View
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import androidx.recyclerview.widget.ItemTouchHelper
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import dralalio.launcher.R
import dralalio.launcher.core.LauncherApplication
import dralalio.launcher.core.LauncherContext
import dralalio.launcher.imported.ClockWidget
import dralalio.launcher.notification.NotificationEntry
import dralalio.launcher.savesystem.sql.SqlChange
import dralalio.launcher.stream.StreamActivity
import dralalio.launcher.widget.WidgetLauncher
import unnamed.AllAppsScreen
import unnamed.AppSlot
import unnamed.FolderEntry
import unnamed.HomeInfoHsi
import unnamed.HomeScreenController
import unnamed.ItemAdapter
import unnamed.ItemInfo
import unnamed.PositionedSource
import unnamed.SwipeDismissCallback
import unnamed.SwipeHandler

/**
 * The launcher's home screen: shows the home rows, and the all-apps list when its button is tapped
 * (Back returns), with the scrollbar of the shown list; opens the details of a revealed item when
 * the launcher reaches state 3. A row swiped toward END puts its item on the home screen, toward
 * START takes it off; the pending widget is placed or dropped the same way.
 */
class HomeActivity : BaseActivity(), SwipeHandler {
    private lateinit var launcher: LauncherContext
    /**
     * Remembered at swipe start because onDismiss receives no direction.
     */
    private var swipeToEnd = false
    lateinit var homeScreen: HomeScreenController
        private set
    lateinit var allAppsScreen: AllAppsScreen
        private set
    /**
     * Held in a field so removeListener in onDestroy gets the same lambda instance that
     * addListener was given.
     */
    private val showNotification = { entry: NotificationEntry? -> homeScreen.showNotification(entry) }
    /** Each clock tick rebinds the clock row. */
    private val clockRefresh = object : ClockWidget.ClockListener {
        override fun onClockUpdated() = homeScreen.createClockHsi()
    }
    /**
     * Apps installed or removed while the launcher runs join or leave the index and the all-apps rows;
     * a removed app also leaves the home screen.
     */
    private val packageReceiver = object : BroadcastReceiver() {
        override fun onReceive(context: Context, intent: Intent) {
            val index = launcher.shortcutProvider
            // load also writes a new saved slot for each newly listed app, so its index exists
            // before it is added below.
            val listed = launcher.database.saveDao.load(context).slotSpecs
            val ids = listed.map { it.index }.toSet()
            // Active slots whose id is no longer listed are taken off the home screen first, then
            // removed from the index as type 0, an app slot.
            index.getActiveSlots().filter { it.item.id !in ids }.forEach { slot ->
                sectionOf(slot)?.let { takeOff(slot, it.key) }
                index.apply(SqlChange(slot.item.id, 0))
            }
            // Listed apps the index lacks join it.
            listed.filter { index.getSlot(it.index) == null }.forEach { index.addSlot(AppSlot(launcher.appContext, it)) }
            // The sorted order is dropped before the all-apps rows are rebuilt from it.
            index.invalidateSorted()
            allAppsScreen.rebuild()
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_home)
        launcher = LauncherApplication.get(this)
        val list = findViewById<RecyclerView>(R.id.home_list)
        list.layoutManager = LinearLayoutManager(this)
        list.adapter = launcher.itemAdapter
        launcher.popupAnchor = list
        ItemTouchHelper(SwipeDismissCallback(0, 0, this)).attachToRecyclerView(list)
        homeScreen = HomeScreenController(launcher, launcher.itemAdapter)
        allAppsScreen = AllAppsScreen(launcher, homeScreen)
        // The home rows are attached first. The all-apps button attaches its list over them, and
        // Back returns to them.
        launcher.itemAdapter.attach(homeScreen)
        findViewById<View>(R.id.all_apps_button).setOnClickListener {
            launcher.itemAdapter.attach(allAppsScreen)
            launcher.recyclerAdapter.refresh()
        }
        findViewById<View>(R.id.stream_button).setOnClickListener { startActivity(Intent(this, StreamActivity::class.java)) }
        showScrollbar(list, findViewById(R.id.scrollbar))
        // Package broadcasts carry a "package:" data URI, so without this scheme the filter
        // matches none of them.
        registerReceiver(packageReceiver, IntentFilter().apply {
            addAction(Intent.ACTION_PACKAGE_ADDED)
            addAction(Intent.ACTION_PACKAGE_REMOVED)
            addDataScheme("package")
        })
        // addListener calls back at once, so homeScreen must already exist.
        launcher.notificationStore.addListener(showNotification)
        launcher.clockListeners.register(clockRefresh)
        launcher.stateMachine.state.observe(this) { if (it == 3) launcher.detailsController.openDetails(this) }
        feedLayout(list)
        // Runs after every listener and observer is in place.
        homeScreen.onCreate()
    }

    /**
     * The scrollbar shows an entry per section of the shown list, a letter or the section's icon, and
     * a tap scrolls to the section's first row; the list carries out the scrollbar's actions.
     */
    private fun showScrollbar(list: RecyclerView, scrollbar: LinearLayout) {
        val bar = launcher.scrollbarController
        bar.visibilityData.observe(this) { scrollbar.visibility = if (it) View.VISIBLE else View.GONE }
        bar.sectionsData.observe(this) { entries ->
            scrollbar.removeAllViews()
            for (entry in entries.orEmpty()) {
                // An unlabelled section shows its type's icon. Type 3 shows its label as text,
                // even when empty.
                val view = if (entry.section.label.isEmpty() && entry.section.type != 3) {
                    ImageView(this).apply { setImageDrawable(bar.getIconForType(entry.section.type)) }
                } else TextView(this).apply { text = entry.section.label }
                // Negative positions are clamped to the top row.
                view.setOnClickListener { list.scrollToPosition(maxOf(entry.position, 0)) }
                scrollbar.addView(view)
            }
        }
        launcher.actions.action.observe(this) { action ->
            when (action) {
                0 -> list.scrollToPosition(0)
                // The last row, or 0 when the list is empty, so never -1.
                7 -> list.scrollToPosition(maxOf(launcher.itemAdapter.itemCount - 1, 0))
                // The first non-header row of the current section, or the top when there is none.
                8 -> list.scrollToPosition(bar.currentSection?.entries?.firstOrNull { !it.isHeader }?.position ?: 0)
                16 -> launcher.itemAdapter.currentHost?.let(bar::consumePendingScroll)
            }
        }
    }

    /**
     * The layout calculator follows the list's height and the window insets the window receives. It
     * takes the height with the insets, which the window has already taken off the list.
     */
    private fun feedLayout(list: View) {
        val calculator = launcher.layoutCalculator
        // The window has already taken the insets off the list, so they are added back. For
        // example, 1900 plus insets 80 and 120 gives 2100.
        val height = { list.height + calculator.systemTopInset + calculator.systemBottomInset }
        window.decorView.setOnApplyWindowInsetsListener { view, insets ->
            if (calculator.updateWindowInsets(insets) && list.height > 0) calculator.setParentHeight(height())
            view.onApplyWindowInsets(insets)
        }
        // After the layout pass, so the rows its listeners change are laid out again.
        list.viewTreeObserver.addOnGlobalLayoutListener {
            // Set only on a change, so the layout pass this causes does not set it again.
            if (height() != calculator.parentHeight) calculator.setParentHeight(height())
        }
    }

    override fun onStart() {
        super.onStart()
        homeScreen.onSetup()
        // The host listens only between onStart and onStop.
        launcher.host().startListening()
    }

    override fun onResume() {
        super.onResume()
        launcher.itemAdapter.currentHost?.onResume()
    }

    override fun onStop() {
        super.onStop()
        homeScreen.onStopped()
        launcher.host().stopListening()
    }

    override fun onDestroy() {
        super.onDestroy()
        launcher.notificationStore.removeListener(showNotification)
        launcher.clockListeners.unregister(clockRefresh)
        // Everything registered in onCreate is released here with the same instances.
        unregisterReceiver(packageReceiver)
        homeScreen.onDestroy()
        allAppsScreen.onDestroy()
    }

    /** A home press while the launcher is shown. */
    override fun onNewIntent(intent: Intent) {
        super.onNewIntent(intent)
        // Every registered home listener is told.
        launcher.homeEvents.forEach { it.onHomeAction() }
    }

    /**
     * Rows whose source is not a PositionedSource have no item, so swiping them only rebinds them.
     */
    override fun getItem(holder: ItemAdapter.ItemHolder) = (holder.source as? PositionedSource)?.item

    override fun isSelectable(item: ItemInfo) = item.isSelectable()

    override fun onSwipeStart(holder: ItemAdapter.ItemHolder, towardPositiveSide: Boolean) {
        swipeToEnd = towardPositiveSide
    }

    override fun onSwipeEnd(holder: ItemAdapter.ItemHolder) {}

    /**
     * onSwiped knows the direction. onDismiss falls back to the one remembered at swipe start.
     */
    override fun onSwiped(holder: ItemAdapter.ItemHolder, direction: Int) = swiped(holder, direction == ItemTouchHelper.END)

    override fun onDismiss(holder: ItemAdapter.ItemHolder) = swiped(holder, swipeToEnd)

    /**
     * The swiped row comes back. Toward END an item not on the home screen goes there, last in its
     * section; toward START one that is there leaves it; either way its position is saved. The
     * pending widget stops waiting on both sides.
     */
    private fun swiped(holder: ItemAdapter.ItemHolder, toEnd: Boolean) {
        // Rebound first, so the swiped row comes back whatever happens next.
        launcher.itemAdapter.notifyItemChanged(holder.bindingAdapterPosition)
        val item = getItem(holder) ?: return
        val source = launcher.widgetSource
        val section = sectionOf(item)?.key
        // A pending widget stops waiting on either side.
        if (item == source.host.pendingItem) source.host.pendingItem = null
        // Nothing moves when swiping toward END an item already on home, or toward START one that
        // is not.
        if (toEnd == (section != null)) return
        if (section != null) return takeOff(item, section)
        // Folders go to their own section. The position is the section's current size, so the item
        // lands last: a section of 3 gives position 3.
        val placed = if (item is FolderEntry) 5 else 4
        item.setPosition(source.sections[placed]?.items?.size ?: 0)
        // Saved before it joins the section.
        launcher.database.saveDao.save(item)
        source.add(placed, item)
    }

    /** Takes [item] off the home screen, its position cleared; the others of [section] close up. */
    private fun takeOff(item: ItemInfo, section: Int) {
        // -1 is saved as the position of an item off the home screen.
        item.setPosition(-1)
        launcher.database.saveDao.save(item)
        launcher.widgetSource.remove(section, item)
        // The remaining items are renumbered. Removing the item at 1 from 0..3 leaves 0, 1, 2.
        savePositions(section)
    }

    /** The items of [section] keep their shown order as their saved positions. */
    private fun savePositions(section: Int) = launcher.widgetSource.sections[section]?.items?.forEachIndexed { i, it ->
        it.setPosition(i)
        launcher.database.saveDao.save(it)
    }

    /** The home section holding [item], if it is on the home screen. */
    private fun sectionOf(item: ItemInfo) = launcher.widgetSource.sections.entries.firstOrNull { item in it.value.items }

    /** Rows move only within their home section. */
    override fun canMove(from: Int, to: Int): Boolean {
        val rows = launcher.itemAdapter.currentHost?.items ?: return false
        // Out-of-range rows and rows that are not HomeInfoHsi give null, so moves from or to them
        // are refused.
        val section = { i: Int -> (rows.getOrNull(i) as? HomeInfoHsi)?.getSlot() }
        return section(from) != null && section(from) == section(to)
    }

    /** After a move, the moved item's section keeps its order as its items' saved positions. */
    override fun onClearView(holder: RecyclerView.ViewHolder) {
        val item = getItem(holder as ItemAdapter.ItemHolder) ?: return
        // Nothing is saved when the item is not on the home screen.
        sectionOf(item)?.let { savePositions(it.key) }
    }

    /** A granted widget bind puts the widget on the home screen, waiting to be placed. */
    @Deprecated("Deprecated in Java")
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // Only a granted bind request places a widget.
        if (requestCode != WidgetLauncher.REQUEST_BIND || resultCode != RESULT_OK) return
        launcher.widgetSource.host.pendingItem = WidgetLauncher.takeBound(launcher.host())
        // The home rows are attached so the scroll can reach the pending row.
        launcher.itemAdapter.attach(homeScreen)
        homeScreen.scrollToPendingItem()
    }

    /**
     * Back leaves a list for the one it was opened from, ending the list when it is removable; on
     * the home screen it goes to the home rows' own handling.
     */
    @Deprecated("Deprecated in Java")
    override fun onBackPressed() {
        val adapter = launcher.itemAdapter
        val shown = adapter.currentHost ?: return
        // With no list shown nothing happens. With no parent the home rows handle Back.
        val parent = shown.parent ?: return homeScreen.onBackPressed()
        // The parent is attached before the shown list is ended.
        adapter.attach(parent)
        if (shown.isRemovable()) shown.onDestroy()
    }
}

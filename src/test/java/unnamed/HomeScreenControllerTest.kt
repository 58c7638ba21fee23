/*
 * Drives the home screen controller inside a HomeActivity built by Robolectric, checking both its
 * row list and the row-change events its adapter sends. Each test seeds the launcher's widget
 * source, the notification listener or the preferences, calls start(), then compares rows() and
 * the recorded events. rows() shows the first row, which holds no item, by its type "2", so event
 * positions for item rows start at 1. The observer is registered only after setup, so rows built
 * while the activity starts add no events.
 */
package unnamed

import android.app.Notification
import android.content.ComponentName
import android.graphics.Insets
import android.os.Looper
import android.os.Process
import android.service.notification.StatusBarNotification
import android.view.WindowInsets
import android.widget.FrameLayout
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import dralalio.launcher.R
import dralalio.launcher.core.LauncherApplication
import dralalio.launcher.core.SaveData
import dralalio.launcher.notification.NotificationListener
import dralalio.launcher.ui.HomeActivity
import org.junit.Assert.*
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf

/**
 * A getter, so the launcher is looked up again on each access and the helpers follow whatever
 * launcher the application holds at that moment.
 */
private val appContext get() = (RuntimeEnvironment.getApplication() as LauncherApplication).launcher.appContext

/** An app and a widget entry, made as the save system makes them. */
internal fun appItem(id: Int, label: String, flags: Int = 0) = AppSlot(appContext, SaveData.SlotSpec(id, ComponentName("p", "p$id"), label, flags = flags))

internal fun widgetItem(id: Int, label: String, flags: Int = 0) = FolderEntry(appContext, SaveData.FolderSpec(id, label, flags = flags))

@RunWith(RobolectricTestRunner::class)
class HomeScreenControllerTest {
    private val app = RuntimeEnvironment.getApplication() as LauncherApplication
    private val launcher = app.launcher
    // Each adapter notification as a short code: "+p" for an insert, "-p" for a removal, "~p" for
    // a change, "from>to" for a move. Only the start position is kept, not the count.
    private val events = ArrayList<String>()

    /** Starts the launcher; the adapter's row changes are recorded in [events]. */
    private fun start(): HomeActivity = Robolectric.buildActivity(HomeActivity::class.java).setup().get().also {
        launcher.itemAdapter.registerAdapterDataObserver(object : RecyclerView.AdapterDataObserver() {
            override fun onItemRangeInserted(p: Int, n: Int) { events += "+$p" }
            override fun onItemRangeRemoved(p: Int, n: Int) { events += "-$p" }
            override fun onItemRangeChanged(p: Int, n: Int) { events += "~$p" }
            override fun onItemRangeMoved(from: Int, to: Int, n: Int) { events += "$from>$to" }
        })
    }

    /** Each row's item label, or its type for rows without an item. */
    private fun rows(home: HomeScreenController) = home.items.map { (it as? PositionedSource)?.item?.getLabel() ?: "${it.type}" }

    // Makes a fresh holder of the row's view type and binds it directly, without a layout pass, so
    // a test can read what that row would show.
    private fun bind(position: Int) = launcher.itemAdapter.run {
        onCreateViewHolder(FrameLayout(app), getItemViewType(position)).also { onBindViewHolder(it, position) }
    }

    @Test
    fun listsProviderRowsInOrderAndFollowsTheirChanges() {
        val a = appItem(20, "A")
        launcher.widgetSource.add(0, a)
        launcher.widgetSource.add(0, widgetItem(30, "W"))
        launcher.widgetSource.add(1, appItem(22, "D"))
        // These entries are added before start(), so they shape the first list without adding to
        // events.
        val home = start().homeScreen
        assertEquals(listOf("2", "A", "D", "W"), rows(home))
        launcher.widgetSource.add(0, appItem(21, "B"))
        launcher.widgetSource.add(0, appItem(23, "C"))
        launcher.widgetSource.remove(0, a)
        launcher.widgetSource.defaultSection.items.add(a)
        // The append to defaultSection.items bypasses widgetSource, so the test reports that
        // change to the controller itself.
        home.onItemsUpdated(emptyList(), listOf(a), listOf(a))
        assertEquals(listOf("2", "B", "C", "D", "A", "W"), rows(home))
        // Every code after the first layout, in order, so any change in how the controller batches
        // inserts and changes shows up here.
        assertEquals(listOf("~1", "~3", "+2", "~1", "~4", "~2", "+3", "~5", "~2", "~3", "-1", "+4"), events)
    }

    @Test
    fun placesUpdatesAndRemovesTheNotificationRow() {
        val home = start().homeScreen
        val service = Robolectric.buildService(NotificationListener::class.java).create().get()
        // Every post uses the same package, id 1, null tag and user, so the notification key stays
        // the same and a second post updates the row rather than adding one.
        fun post(title: String) = StatusBarNotification(app.packageName, app.packageName, 1, null, Process.myUid(), 0,
            Notification.Builder(app, "c").setSmallIcon(android.R.drawable.ic_dialog_email).setContentTitle(title).build(),
            Process.myUserHandle(), null, 1L).also { service.onNotificationPosted(it, null) }
        fun shown(id: Int) = bind(1).itemView.findViewById<TextView>(id).text.toString()
        post("Ann")
        // The notification row lands at index 1, directly after the first row.
        val row = home.items[1]
        assertEquals(listOf(app.applicationInfo.loadLabel(app.packageManager).toString(), "Ann"),
            listOf(shown(R.id.notification_header), shown(R.id.notification_title)))
        val update = post("Ann again")
        // The update reuses the row object rather than replacing it, which is why only "~1" is
        // recorded for it.
        assertSame(row, home.items[1])
        assertEquals("Ann again", shown(R.id.notification_title))
        service.onNotificationRemoved(update, null)
        assertEquals(listOf("2"), rows(home))
        // One insert when posted, one change when updated, one removal when removed, all at
        // position 1.
        assertEquals(listOf("+1", "~1", "-1"), events)
    }

    @Test
    fun clockSwapLabelsAndGoogleButtonFollowTheirPreferences() {
        launcher.widgetSource.add(0, appItem(20, "A"))
        val home = start().homeScreen
        val prefs = launcher.preferences
        home.toggleClockSwap()
        assertTrue(prefs.getBoolean("dralalio.launcher.key.SWAP_CLOCK_WITH_WIDGET", false))
        // After the swap the first row spans 3 columns.
        assertEquals(3, home.items[0].getSpanCount())
        prefs.edit().putBoolean("dralalio.launcher.key.HIDE_DESKTOP_LABELS", true)
            .putBoolean("dralalio.launcher.key.GOOGLE_BUTTON", true).apply()
        // apply() writes asynchronously, so the main looper is idled to run any listener work
        // posted by the change before the checks.
        shadowOf(Looper.getMainLooper()).idle()
        home.setHideDesktopLabels(true)
        assertTrue(home.items.all { it.labelsHidden })
        // Row 1 is item A, and its label view is hidden.
        assertEquals(android.view.View.GONE, bind(1).label!!.visibility)
        assertNotNull(home.getGoogleButtonIcon())
    }

    @Test
    fun listLayoutAndInsetsReachTheLayoutCalculator() {
        val activity = start()
        val list = activity.findViewById<RecyclerView>(R.id.home_list)
        val clock = activity.homeScreen.items[0]
        val calculator = launcher.layoutCalculator
        // 40 px of inset at the top and 60 px at the bottom.
        activity.window.decorView.dispatchApplyWindowInsets(WindowInsets.Builder().setSystemWindowInsets(Insets.of(0, 40, 0, 60)).build())
        list.layout(0, 0, 300, 900)
        list.viewTreeObserver.dispatchOnGlobalLayout()
        // The parent height is the laid-out list plus both insets: 900 + 40 + 60 = 1000. The
        // content height stays at the list's own 900.
        assertEquals(listOf(1000, 900), listOf(calculator.parentHeight, calculator.computeContentHeight()))
        // The layout pass rebuilds the first row, so index 0 now holds a new object.
        assertNotSame(clock, activity.homeScreen.items[0])
    }

    @Test
    fun ordersBySlotThenRankAndMovesRowsToTheirNewRank() {
        // Each row's item id is slot * 10 + rank, so row(4, 2) gets id 42 and every pair gets a
        // distinct id.
        fun row(slot: Int, rank: Int) = HomeInfoHsi(launcher, ItemViewModel(launcher, slot, rank, appItem(slot * 10 + rank, "")))
        val sorted = listOf(row(5, 0), row(4, 2), row(4, 0), row(1, 9)).sortedWith(HomeScreenController.HomeItemComparator())
        // Sorted by slot ascending, then by rank within a slot.
        assertEquals(listOf(1 to 9, 4 to 0, 4 to 2, 5 to 0), sorted.map { it.getSlot() to it.getRank() })

        val (a, b, c) = listOf("A", "B", "C").mapIndexed { i, label -> appItem(20 + i, label) }
        // getOrPut creates section 0 if it does not exist yet.
        val section = launcher.widgetSource.sections.getOrPut(0) { ItemSection() }.items
        section.addAll(listOf(a, b, c))
        val home = start().homeScreen
        fun reorder(vararg order: ItemInfo) {
            // The old order is copied before the section is cleared, since onItemRangeChanged is
            // given both the old list and the new one.
            val old = ArrayList(section)
            section.clear()
            section.addAll(order)
            home.onItemRangeChanged(0, old, section)
        }
        reorder(b, c, a)
        assertEquals(listOf("2", "B", "C", "A"), rows(home))
        // Positions count from 1 because of the first row. The exact sequence fixes the order in
        // which the controller emits moves and changes.
        assertEquals(listOf("1>2", "~1", "3>2"), events)
        events.clear()
        reorder(a, b, c)
        assertEquals(listOf("2", "A", "B", "C"), rows(home))
        assertEquals(listOf("1>1", "2>2", "3>1"), events)
    }
}

/*
 * Tests the details screen that a long press on a row reveals, running under Robolectric. The
 * tests cover its content, its rows, dismissal and placement, and the controller's rules for
 * pending reveals. Started intents are taken from one queue, so each call to started() must follow
 * the start it checks.
 */
package dralalio.launcher.details

import android.graphics.Color
import android.graphics.drawable.ColorDrawable
import android.os.Looper
import android.os.SystemClock
import android.provider.Settings
import android.view.MotionEvent
import android.view.View
import android.view.inputmethod.EditorInfo
import android.widget.EditText
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.ScrollView
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import dralalio.launcher.R
import dralalio.launcher.core.LauncherApplication
import dralalio.launcher.core.SaveData
import dralalio.launcher.imported.ElasticDragDismissFrameLayout
import dralalio.launcher.ui.HomeActivity
import dralalio.launcher.ui.RenameItemInfoActivity
import org.junit.Assert.*
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric.buildActivity
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import unnamed.AppSlot
import unnamed.FolderEntry
import unnamed.ItemEntryHolder
import unnamed.ItemSource
import unnamed.PositionedSource
import java.time.Duration
import unnamed.idleUntil
import unnamed.installApp
import unnamed.showAllApps
import dralalio.launcher.icon.applyIconPack
import unnamed.startLauncher

@RunWith(RobolectricTestRunner::class)
class DetailsActivityTest {
    private val app = RuntimeEnvironment.getApplication() as LauncherApplication
    private val launcher = app.launcher
    private val controller = launcher.detailsController
    private val looper = shadowOf(Looper.getMainLooper())

    /**
     * Each call removes the next queued intent and returns it. It returns null when nothing is
     * queued.
     */
    private fun started() = shadowOf(app).nextStartedActivity

    /** Starts the launcher on the app "Mail" and long-presses its all-apps row; gives the app. */
    private fun longPressMail(): AppSlot {
        installApp("com.example.mail", "Mail")
        val home = startLauncher()
        val list = showAllApps(home)
        // Rows that are not a PositionedSource, or that have no item, give null here and are
        // skipped.
        val row = home.allAppsScreen.items.indexOfFirst { (it as? PositionedSource)?.item?.label == "Mail" }
        assertTrue(list.findViewHolderForAdapterPosition(row)!!.itemView.performLongClick())
        return (home.allAppsScreen.items[row] as PositionedSource).item as AppSlot
    }

    /**
     * This measures the list and lays it out at 500 × 500 px so that it creates its child rows.
     * Without it, childCount stays 0.
     */
    private fun rows(details: DetailsActivity) = details.findViewById<RecyclerView>(R.id.recycler_view).apply {
        measure(0, 0); layout(0, 0, 500, 500)
    }

    @Test
    fun longPressOnAnAppRowOpensItsDetails() {
        val mail = longPressMail()
        assertEquals(3, launcher.stateMachine.state.value)
        val intent = started()
        assertEquals(DetailsActivity::class.java.name, intent.component!!.className)
        assertNotNull(intent.sourceBounds)

        // The badge of an item not loaded shows at once, the full icon once loaded.
        idleUntil { mail.isPinned() }
        // Sets a known drawable and marks the item unloaded. The new screen must then show exactly
        // this drawable first, and later replace it with the loaded icon.
        val badge = ColorDrawable(Color.RED).also { mail.setIcon(it); mail.setLoaded(false) }
        val screen = buildActivity(DetailsActivity::class.java, intent).create()
        val details = screen.get()
        val icon = details.findViewById<ImageView>(R.id.icon_image_view)
        assertSame(badge, icon.drawable)
        screen.start().resume().visible()
        // Waits at most about 2 s (200 turns × 10 ms), idling the main looper on each turn so that
        // a posted icon can arrive.
        for (i in 0 until 200) if (icon.drawable === badge) { looper.idle(); Thread.sleep(10) }
        assertTrue(icon.drawable !== badge && icon.drawable != null)

        assertEquals("Mail", details.findViewById<TextView>(R.id.header_text_view).text.toString())
        val list = rows(details)
        // The rows are in this order: Rename is child 0 and Open is child 1. Later steps click
        // them by those indices.
        assertEquals(listOf("Rename", "Open"), (0 until list.childCount).map { (list.getChildAt(it) as TextView).text.toString() })
        assertEquals(View.GONE, details.findViewById<View>(R.id.button_edit_mode).visibility)
        details.findViewById<View>(R.id.info_button).apply { assertEquals(View.VISIBLE, visibility) }.performClick()
        val settings = started()
        assertEquals(Settings.ACTION_APPLICATION_DETAILS_SETTINGS, settings.action)
        assertEquals("com.example.mail", settings.data!!.schemeSpecificPart)
        assertNotNull(settings.sourceBounds)

        // Dragging the list far past its edge dismisses the screen.
        val frame = details.findViewById<ElasticDragDismissFrameLayout>(R.id.elastic_drag_layout)
        // Reports 1000 px of unconsumed downward-pulling scroll, which is past the list's top
        // edge. Stopping the nested scroll then makes the frame dismiss the screen.
        frame.onNestedScroll(list, 0, 0, 0, -1000)
        frame.onStopNestedScroll(list)
        assertTrue(details.isFinishing)
    }

    @Test
    fun listRowsRenameAndOpenTheItem_tapOutsideCloses() {
        val mail = longPressMail()
        applyIconPack("com.example.pack")
        val details = buildActivity(DetailsActivity::class.java, started()).setup().get()
        // The dialog is placed by clampWidgetY whenever the layout changes, until the rename screen opens.
        val dialog = details.findViewById<View>(R.id.dialog)
        launcher.layoutCalculator.setParentHeight(1600)
        looper.idle()
        // Raising the parent height is a layout change. The expected y is the pending reveal's y,
        // clamped for the dialog's height.
        assertEquals(launcher.layoutCalculator.clampWidgetY(controller.pending!!.y, dialog.height).toFloat(), dialog.y)
        assertTrue(dialog.y > 0f)
        val t = SystemClock.uptimeMillis()
        // Sends a down event and an up event 5 px inside the view's top-left corner, in window
        // coordinates. Both events carry the same time, t.
        fun tap(id: Int) = IntArray(2).also(details.findViewById<View>(id)::getLocationInWindow).let { (x, y) ->
            listOf(MotionEvent.ACTION_DOWN, MotionEvent.ACTION_UP).forEach {
                details.window.decorView.dispatchTouchEvent(MotionEvent.obtain(t, t, it, x + 5f, y + 5f, 0))
            }
        }
        // The header lies inside the dialog, so tapping it must not close the screen.
        tap(R.id.header_text_view)
        assertFalse(details.isFinishing)

        // The rename screen's "Edit icon" lists the applied pack's icons; a tap makes one the app's icon.
        fun rename(): LinearLayout {
            rows(details).getChildAt(0).performClick()
            val rename = started()
            assertEquals(RenameItemInfoActivity::class.java.name, rename.component!!.className)
            return buildActivity(RenameItemInfoActivity::class.java, rename).setup().get().findViewById<FrameLayout>(android.R.id.content)
                .let { (it.getChildAt(0) as ScrollView).getChildAt(0) as LinearLayout }
        }
        val options = rename()
        options.getChildAt(1).performClick()
        idleUntil { options.childCount > 2 }
        val picked = options.getChildAt(3) as ImageView
        // Exactly three icons follow the two fixed children.
        assertEquals(3, options.childCount - 2)
        picked.performClick()
        // Child 3, the second icon, must have become the app's badge, built from this drawable
        // resource.
        assertEquals(R.drawable.ic_outline_search_24dp, shadowOf(mail.getBadge()).createdFromResId)
        // Done renames the app, a blank name keeping its label; the name holds after a restart.
        (rename().getChildAt(0) as EditText).run { setText(" "); onEditorAction(EditorInfo.IME_ACTION_DONE) }
        val field = rename().getChildAt(0) as EditText
        assertEquals("Mail", field.text.toString())
        field.setText("Post")
        field.onEditorAction(EditorInfo.IME_ACTION_DONE)
        // The rows are rebuilt, the app under its new letter.
        idleUntil { launcher.scrollbarController.sectionsData.value!!.any { it.section.label == "P" } }
        assertTrue(launcher.scrollbarController.sectionsData.value!!.none { it.section.label == "M" })
        val y = dialog.y
        launcher.layoutCalculator.setParentHeight(400)
        looper.idle()
        // Once the rename screen has opened, a further layout change no longer moves the dialog.
        assertEquals(y, dialog.y)

        rows(details).getChildAt(1).performClick()
        assertEquals("com.example.mail.Main", started().component!!.className)

        // Tapping outside the dialog finishes the screen and clears the pending reveal.
        tap(R.id.dismiss_view)
        assertTrue(details.isFinishing)
        assertNull(controller.pending)
        launcher.database.close()
        // Closing the database and rerunning onCreate builds a new launcher from storage. The
        // label is therefore read through app.launcher, not through the old launcher field.
        app.onCreate()
        assertEquals("Post", app.launcher.itemStore().getSlot(mail.item.id)!!.getLabel())
    }

    @Test
    fun otherItemsHideInfo_noPendingRevealClosesAfter100ms() {
        buildActivity(HomeActivity::class.java).setup()
        val folder = FolderEntry(launcher.appContext, SaveData.FolderSpec(1, "Work"))
        controller.startRevealAt(View(app), ItemEntryHolder(launcher, 1, folder), folder)
        val details = buildActivity(DetailsActivity::class.java, started()).setup().get()
        // A folder is not an app, so the info button is hidden.
        assertEquals(View.INVISIBLE, details.findViewById<View>(R.id.info_button).visibility)

        // A long press while a reveal runs leaves nothing pending: a screen opened then closes itself,
        // and so ends the reveal, which closes the open screen too.
        controller.startRevealAt(View(app), ItemSource(launcher, 5), folder)
        assertNull(controller.pending)
        val start = SystemClock.uptimeMillis()
        // This screen is opened without any reveal pending.
        val empty = buildActivity(DetailsActivity::class.java).setup().get()
        // Idles until 99 ms after start, where the screen is still open. One more millisecond
        // reaches 100 ms, when it finishes itself and the earlier screen closes too.
        looper.idleFor(Duration.ofMillis(start + 99 - SystemClock.uptimeMillis()))
        assertFalse(empty.isFinishing)
        looper.idleFor(Duration.ofMillis(1))
        assertTrue(empty.isFinishing)
        assertTrue(details.isFinishing)
    }

    @Test
    fun revealRestartAndFinishRules() {
        val item = launcher.itemStore().getAllItems().first()
        val view = View(app).apply { layout(0, 0, 10, 40) }
        val source = ItemSource(launcher, 5)
        // Neither a plain startReveal here nor a reveal of an item in container 4 leaves a pending
        // reveal. The container is reset afterwards.
        controller.startReveal(item, view)
        assertNull(controller.pending)
        item.container = 4
        controller.startRevealAt(view, source, item)
        assertNull(controller.pending)
        item.container = 0

        controller.startRevealAt(view, source, item)
        val first = controller.pending!!
        // This is consistent with the middle of the 40 px high view laid out at the top.
        assertEquals(20, first.y)
        // Without a running reveal finishing does nothing; a restart keeps the y.
        controller.finishReveal(true)
        assertSame(first, controller.pending)
        assertFalse(first.finished)
        val folder = FolderEntry(launcher.appContext, SaveData.FolderSpec(1, "Work"))
        // A restart with a new item keeps the first y, even though this view has zero size. The
        // new pending reveal appears after 100 ms.
        controller.startReveal(folder, View(app))
        looper.idleFor(Duration.ofMillis(100))
        val second = controller.pending!!
        assertSame(folder, second.item)
        assertEquals(20, second.y)

        // A running reveal that is restarted is dropped unfinished; finishing a running one marks it finished.
        val home = buildActivity(HomeActivity::class.java).setup().get()
        // Starting the home screen makes the pending reveal open the details screen.
        assertEquals(DetailsActivity::class.java.name, started().component!!.className)
        controller.openDetails(home)
        // With that reveal running, openDetails starts nothing more.
        assertNull(started())
        // Restarting drops the running reveal without finishing it. Nothing is pending until 100
        // ms have passed.
        controller.startReveal(item, view)
        assertFalse(second.finished)
        assertNull(controller.pending)
        looper.idleFor(Duration.ofMillis(100))
        val third = controller.pending!!
        assertEquals(20, third.y)
        // Finishing the running reveal marks it finished.
        controller.finishReveal(true)
        assertTrue(third.finished)
    }
}

/*
 * Swipes apps from the all-apps list onto the home screen and off again with real touch events,
 * restarting the launcher to check that placements are saved. It also checks that a placed app's
 * details screen offers edit mode, and that uninstalling a placed app removes it from the home
 * screen.
 */
package unnamed

import android.content.Intent
import android.net.Uri
import android.os.Looper
import android.os.SystemClock
import android.view.MotionEvent
import android.view.View
import androidx.recyclerview.widget.RecyclerView
import dralalio.launcher.R
import dralalio.launcher.core.LauncherApplication
import dralalio.launcher.details.DetailsActivity
import dralalio.launcher.ui.HomeActivity
import java.time.Duration
import org.junit.Assert.*
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.android.controller.ActivityController

/** Swipes the row of the item labelled [label] across [list] toward END or START, as a finger does. */
internal fun swipe(list: RecyclerView, label: String, toEnd: Boolean) {
    // Only rows the list has bound are searched, so first() throws if the labelled row is off
    // screen.
    val row = (0 until list.childCount).map { list.getChildAt(it) }
        .first { ((list.getChildViewHolder(it) as ItemAdapter.ItemHolder).source as? PositionedSource)?.item?.getLabel() == label }
    val y = row.top + row.height / 2f
    // The swipe covers 10% to 90% of the list's width.
    val (from, to) = if (toEnd) 0.1f to 0.9f else 0.9f to 0.1f
    val t = SystemClock.uptimeMillis()
    // Twelve events 16 ms apart: DOWN at step 0, MOVE for steps 1 to 10, UP at step 11. x stops
    // changing at step 10, so UP lands where the last move ended. For a swipe toward the end
    // across 300 px, step 5 is at 300 * (0.1 + 0.8 * 5 / 10) = 150.
    for (step in 0..11) {
        val action = when (step) { 0 -> MotionEvent.ACTION_DOWN; 11 -> MotionEvent.ACTION_UP; else -> MotionEvent.ACTION_MOVE }
        val x = list.width * (from + (to - from) * minOf(step, 10) / 10)
        list.dispatchTouchEvent(MotionEvent.obtain(t, t + step * 16L, action, x, y, 0))
    }
    // Gives the dismiss animation and its callbacks two seconds of main-looper time to finish.
    shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2))
}

@RunWith(RobolectricTestRunner::class)
class SwipeDismissCallbackTest {
    private val app = RuntimeEnvironment.getApplication() as LauncherApplication

    /**
     * Holds the running controller so that a restart can tear it down.
     */
    private var started: ActivityController<HomeActivity>? = null

    /** Starts the launcher; with [restart], after ending the one started before and making the launcher again. */
    private fun start(restart: Boolean = false): HomeActivity {
        // A restart needs a previous start (started!!). It destroys the activity and closes the
        // database before onCreate builds a new launcher.
        if (restart) {
            started!!.pause().stop().destroy()
            app.launcher.database.close()
            app.onCreate()
        }
        return Robolectric.buildActivity(HomeActivity::class.java).setup().also { started = it }.get()
    }

    private fun homeLabels(home: HomeActivity) = home.homeScreen.items.mapNotNull { (it as? PositionedSource)?.item?.getLabel() }

    @Test
    fun swipesPutAppsOnTheHomeScreenAndTakeThemOffAndBothAreKept() {
        val bee = listOf("Ant", "Bee", "Cat").map { installApp("com.example.${it.lowercase()}", it) }[1]
        var home = start()
        val list = showAllApps(home)
        // Waits until the all-apps list has bound enough rows for the swipes to find their
        // targets.
        idleUntil { list.childCount > 5 }
        // Ant is placed and then taken off again, so only Cat and Bee stay on the home screen, in
        // the order they were placed.
        listOf("Ant" to true, "Cat" to true, "Ant" to false, "Bee" to true).forEach { (label, toEnd) -> swipe(list, label, toEnd) }
        assertEquals(listOf("Cat", "Bee"), homeLabels(home))

        home = start(restart = true)
        assertEquals(listOf("Cat", "Bee"), homeLabels(home))
        // The details of a placed app offer its edit button.
        val homeList = home.findViewById<RecyclerView>(R.id.home_list)
        // Idles so the new home list is laid out. Child 1 is then Cat, the first placed app.
        shadowOf(Looper.getMainLooper()).idle()
        homeList.getChildAt(1).performLongClick()
        val details = Robolectric.buildActivity(DetailsActivity::class.java, shadowOf(app).nextStartedActivity).setup().get()
        assertEquals(View.VISIBLE, details.findViewById<View>(R.id.button_edit_mode).visibility)
        // Its edit button starts edit mode.
        details.findViewById<View>(R.id.button_edit_mode).performClick()
        // The edit button on the details screen turns on the launcher's edit mode.
        assertTrue(app.launcher.editMode.isActive)
        details.finish()

        swipe(homeList, "Cat", toEnd = false)
        // An app removed leaves the home screen.
        shadowOf(app.packageManager).run { removeActivity(bee); removePackage(bee.packageName) }
        // The package is removed from the package manager before the broadcast, so the launcher
        // finds Bee gone when it handles the broadcast.
        app.sendBroadcast(Intent(Intent.ACTION_PACKAGE_REMOVED, Uri.fromParts("package", bee.packageName, null)))
        shadowOf(Looper.getMainLooper()).idle()
        assertEquals(emptyList<String>(), homeLabels(home))
        // Removing from a section never used changes nothing.
        app.launcher.widgetSource.remove(99, app.launcher.itemStore().getAllItems()[0])
        // A remove call on section 99 leaves the stored placements as they were, so the home
        // screen is still empty after a restart.
        assertEquals(emptyList<String>(), homeLabels(start(restart = true)))
    }
}

/*
 * Tests the folder rows at the end of the all-apps list. The widgets folder lists one row per app
 * that has widgets, with a count and a preview height that differ between one flat widget and
 * several. A tapped widget asks for bind permission. A refusal leaves nothing pending. A grant,
 * after picking among several widgets, places the widget on the home screen as a live app widget
 * view. The shortcuts folder lists a saved shortcut, a launcher shortcut and a Sesame shortcut,
 * and starts each kind its own way. StartingLauncherApps records shortcut starts so the second
 * test can see them.
 */
package unnamed

import android.app.Activity
import android.appwidget.AppWidgetHostView
import android.appwidget.AppWidgetManager
import android.appwidget.AppWidgetProviderInfo
import android.content.ComponentName
import android.content.Intent
import android.content.pm.ActivityInfo
import android.content.pm.LauncherApps
import android.content.pm.ShortcutInfo
import android.graphics.Rect
import android.os.Bundle
import android.os.UserHandle
import android.os.Looper
import android.view.ViewGroup
import androidx.appcompat.app.AlertDialog
import dralalio.launcher.R
import dralalio.launcher.core.LauncherApplication
import dralalio.launcher.core.SaveData
import dralalio.launcher.widget.WidgetPreviewView
import org.junit.Assert.*
import ninja.sesame.lib.bridge.v1.SesameBridge
import ninja.sesame.lib.bridge.v1.SesameShortcut
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import org.robolectric.annotation.Implementation
import org.robolectric.annotation.Implements
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowLauncherApps

/** LauncherApps recording shortcut starts, which Robolectric's cannot do. */
@Implements(LauncherApps::class)
class StartingLauncherApps : ShadowLauncherApps() {
    /**
     * Records only the shortcut id, ignores the package, bounds, options and user, and starts
     * nothing.
     */
    @Implementation
    public override fun startShortcut(packageName: String, id: String, bounds: Rect?, options: Bundle?, user: UserHandle) {
        started += id
    }

    companion object {
        /**
         * Ids in the order startShortcut was called.
         */
        val started = ArrayList<String>()
    }
}

@RunWith(RobolectricTestRunner::class)
class FolderScreenTest {
    private val app = RuntimeEnvironment.getApplication() as LauncherApplication
    private val launcher = app.launcher

    /**
     * The label on the provider's activity info is the name the picker dialog shows.
     */
    private fun widget(pkg: String, name: String, width: Int, height: Int) = AppWidgetProviderInfo().apply {
        provider = ComponentName(pkg, name)
        minWidth = width
        minHeight = height
        providerInfo = ActivityInfo().also { it.nonLocalizedLabel = name; it.applicationInfo = app.applicationInfo }
    }

    @Test
    fun widgetsFolderListsEachAppsWidgetsAndAGrantedBindWaitsOnTheHomeScreen() {
        installApp("com.example.clock", "Clock")
        installApp("com.example.notes", "Notes")
        shadowOf(AppWidgetManager.getInstance(app)).run {
            // Clock gets one widget and notes two, so the folder shows both the singular and the
            // plural count.
            addInstalledProvider(widget("com.example.clock", "Flat", 400, 40))
            addInstalledProvider(widget("com.example.notes", "Small", 40, 40))
            addInstalledProvider(widget("com.example.notes", "Tall", 100, 400))
        }
        val home = startLauncher()
        val list = showAllApps(home)
        val all = home.allAppsScreen
        // The cast fails for a row that is not bound, so callers scroll to it first.
        fun row(position: Int) = list.findViewHolderForAdapterPosition(position) as ItemAdapter.ItemHolder
        fun openWidgets(): List<WidgetPreviewView> {
            // The three folder rows are the last items, so the list is scrolled there before they
            // are read.
            list.scrollToPosition(all.items.size - 1)
            shadowOf(Looper.getMainLooper()).idle()
            assertEquals(listOf("Widgets", "Folders", "Shortcuts"), (all.items.size - 3 until all.items.size).map { row(it).label!!.text.toString() })
            row(all.items.size - 3).itemView.performClick()
            // Waits until both app rows show a non-empty count, since those rows are filled after
            // the folder opens.
            idleUntil { (0..1).all { (list.findViewHolderForAdapterPosition(it) as? WidgetPreviewView)?.sublabel?.text?.isNotEmpty() == true } }
            return (0..1).map { row(it) as WidgetPreviewView }
        }
        val (clock, notes) = openWidgets()
        val dimen = { id: Int -> app.resources.getDimensionPixelSize(id) }
        // The single 400 by 40 clock widget gets the minimum preview height, and notes, with a 100
        // by 400 widget, the maximum.
        assertEquals(listOf("com.example.clock", "1 widget", dimen(R.dimen.widget_preview_min_height), "com.example.notes", "2 widgets", dimen(R.dimen.widget_preview_max_height)),
            listOf(clock, notes).flatMap { listOf(it.label!!.text.toString(), it.sublabel!!.text.toString(), it.imageView().layoutParams.height) })

        // A refused bind changes nothing; Back returns to the all-apps list.
        clock.itemView.performClick()
        // The bind request is started for a result and names the tapped widget's provider.
        val refused = shadowOf(home).nextStartedActivityForResult.intent
        assertEquals("Flat", refused.getParcelableExtra<ComponentName>(AppWidgetManager.EXTRA_APPWIDGET_PROVIDER)!!.className)
        shadowOf(home).receiveResult(refused, Activity.RESULT_CANCELED, null)
        // No pending item remains after RESULT_CANCELED.
        assertNull(launcher.widgetSource.host.pendingItem)
        home.onBackPressed()
        assertSame(all, launcher.itemAdapter.currentHost)

        // Several widgets are listed, the largest first; a granted bind shows the picked one on the home screen.
        openWidgets()[1].itemView.performClick()
        val picker = (ShadowDialog.getLatestDialog() as AlertDialog).listView!!
        // Tall, at 100 by 400, is listed before Small, at 40 by 40.
        assertEquals(listOf("Tall", "Small"), (0 until picker.adapter.count).map { picker.adapter.getItem(it).toString() })
        // Position 1 picks Small.
        picker.performItemClick(null, 1, 1)
        // The grant arrives as RESULT_OK with an empty Intent, answering the bind request started
        // after the pick.
        shadowOf(home).receiveResult(shadowOf(home).nextStartedActivityForResult.intent, Activity.RESULT_OK, Intent())
        assertSame(home.homeScreen, launcher.itemAdapter.currentHost)
        assertEquals("Small", home.homeScreen.items.filterIsInstance<WidgetSectionItem>().single().getItem().getLabel())
        // Placed, it shows the app widget itself, from the launcher's listening host; a tap opens no list.
        shadowOf(Looper.getMainLooper()).idle()
        swipe(list, "Small", toEnd = true)
        val placed = launcher.widgetSource.sections[5]!!.items.single()
        // The row is found by matching its PositionedSource item rather than by a fixed position,
        // since the swipe moves it.
        val row = list.findViewHolderForAdapterPosition(home.homeScreen.items.indexOfFirst { (it as? PositionedSource)?.item == placed })!!
        assertEquals(placed.item.id, ((row.itemView as ViewGroup).getChildAt(0) as AppWidgetHostView).appWidgetId)
        // The host must be listening for the placed app widget to receive updates.
        assertTrue(shadowOf(launcher.host()).isListening)
        row.itemView.performClick()
        // Tapping the placed widget keeps the home screen as host, where a folder row would open
        // its list.
        assertSame(home.homeScreen, launcher.itemAdapter.currentHost)
    }

    @Test
    @Config(shadows = [StartingLauncherApps::class])
    fun shortcutsFolderListsSavedAppAndSesameShortcutsAndStartsThem() {
        val maps = installApp("com.example.maps", "Maps")
        // A saved shortcut stored in the database; it appears as Play, first in the folder.
        launcher.database.saveDao.save(Shortcut(launcher.appContext, SaveData.ShortcutSpec(1, "Play", Intent("play"))))
        shadowOf(app.getSystemService(LauncherApps::class.java)).run {
            // Without host permission, launcher shortcuts cannot be queried.
            setHasShortcutHostPermission(true)
            addDynamicShortcut(ShortcutInfo.Builder(app, "compose").setShortLabel("Compose").setActivity(maps).setIntent(Intent("c")).build())
        }
        SesameBridge.shortcuts += SesameShortcut("com.example.maps", "contact", "Anna")
        val home = startLauncher()
        val list = showAllApps(home)
        // The shortcuts folder is the last row of all apps.
        list.scrollToPosition(home.allAppsScreen.items.size - 1)
        shadowOf(Looper.getMainLooper()).idle()
        list.findViewHolderForAdapterPosition(home.allAppsScreen.items.size - 1)!!.itemView.performClick()
        // Waits until the saved, launcher and Sesame shortcuts are all listed.
        idleUntil { list.childCount == 3 }
        val rows = (0 until 3).map { list.findViewHolderForAdapterPosition(it) as ItemAdapter.ItemHolder }
        assertEquals(listOf("Play", "Compose", "Anna"), rows.map { it.label!!.text.toString() })
        assertNotNull(rows[1].icon!!.drawable)
        rows[1].itemView.performClick()
        // The launcher shortcut starts through LauncherApps.startShortcut, which the shadow
        // records, rather than as an activity.
        assertEquals(listOf("compose"), StartingLauncherApps.started)
        rows[2].itemView.performClick()
        // The Sesame shortcut opens the launcher activity of its package, here Maps.
        assertEquals(maps, shadowOf(app).nextStartedActivity.component)
        SesameBridge.shortcuts.clear()
    }
}

/*
 * Holds the helpers the launcher tests share and tests the all-apps screen. The helpers install
 * fake launchable apps, start the home activity, open all apps and wait for background work. The
 * all-apps list follows package-added and package-removed broadcasts, and opening an app ranks it
 * first in its letter. Back returns to the home screen. The scrollbar shows a star entry plus one
 * entry per section and scrolls to the section tapped. Toggling the toolbar stores the setting,
 * notifies toolbar listeners and removes or restores the search bar.
 */
package unnamed

import android.content.ComponentName
import android.content.Intent
import android.content.IntentFilter
import android.net.Uri
import android.os.Looper
import android.view.View
import android.widget.LinearLayout
import androidx.recyclerview.widget.RecyclerView
import dralalio.launcher.R
import dralalio.launcher.core.LauncherApplication
import dralalio.launcher.ui.HomeActivity
import org.junit.Assert.*
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf

/** Runs the main looper until [done], giving work on other threads up to 2 s. */
internal fun idleUntil(done: () -> Boolean) {
    for (i in 0 until 200) {
        shadowOf(Looper.getMainLooper()).idle()
        if (done()) break
        Thread.sleep(10)
    }
    // A final idle runs whatever was posted during the last sleep. Running out of rounds does not
    // fail here; the caller's next assertion does.
    shadowOf(Looper.getMainLooper()).idle()
}

/** Installs an app whose launcher activity is labelled [label]; gives that activity. */
internal fun installApp(packageName: String, label: String): ComponentName {
    val component = ComponentName(packageName, "$packageName.Main")
    val pm = shadowOf(RuntimeEnvironment.getApplication().packageManager)
    // addActivityIfNotPresent returns an existing entry, so installing the same component twice
    // only relabels it.
    pm.addActivityIfNotPresent(component).nonLocalizedLabel = label
    // The MAIN/LAUNCHER filter is what makes the activity appear in a query for launchable
    // activities.
    pm.addIntentFilterForActivity(component, IntentFilter(Intent.ACTION_MAIN).apply { addCategory(Intent.CATEGORY_LAUNCHER) })
    return component
}

/** Starts the launcher and waits until its all-apps list is built and handed on. */
internal fun startLauncher() = Robolectric.buildActivity(HomeActivity::class.java).setup().get().also {
    // Returns once the all-apps list has any item at all.
    idleUntil { it.allAppsScreen.items.isNotEmpty() }
}

/** Taps the all-apps button of [home]; gives the shown list once its rows are laid out. */
internal fun showAllApps(home: HomeActivity): RecyclerView {
    home.findViewById<View>(R.id.all_apps_button).performClick()
    // Idles only once, without waiting on other threads, so callers whose list changes in the
    // background follow with idleUntil.
    shadowOf(Looper.getMainLooper()).idle()
    return home.findViewById(R.id.home_list)
}

@RunWith(RobolectricTestRunner::class)
class AllAppsScreenTest {
    private val app = RuntimeEnvironment.getApplication() as LauncherApplication
    private val launcher = app.launcher

    /**
     * The affected package is named by a package: URI, the form Android uses in its package
     * broadcasts.
     */
    private fun broadcast(action: String, pkg: String) =
        app.sendBroadcast(Intent(action, Uri.fromParts("package", pkg, null)))

    @Test
    fun allAppsFollowInstallsRemovalsAndUseAndBackReturnsHome() {
        val lamp = installApp("com.example.lamp", "Lamp")
        val home = startLauncher()
        val all = home.allAppsScreen
        val list = showAllApps(home)
        assertSame(all, launcher.itemAdapter.currentHost)
        // Only IterableItem rows count, so rows of any other item type are left out of the labels.
        fun labels() = all.items.filterIsInstance<IterableItem>().map { it.info.getLabel() }
        installApp("com.example.ladder", "Ladder")
        broadcast(Intent.ACTION_PACKAGE_ADDED, "com.example.ladder")
        // Waits for the rebuilt list to hold three apps: Ladder, Lamp and the launcher itself.
        idleUntil { labels().size == 3 }
        assertEquals(listOf("Ladder", "Lamp", "Launcher"), labels())
        // Lamp is removed from the package manager before the broadcast, so the rebuild it
        // triggers no longer finds Lamp.
        shadowOf(app.packageManager).run { removeActivity(lamp); removePackage(lamp.packageName) }
        broadcast(Intent.ACTION_PACKAGE_REMOVED, "com.example.lamp")
        idleUntil { labels().size == 2 }
        assertEquals(listOf("Ladder", "Launcher"), labels())

        // Opening an app from the home screen ranks it first among its letter in the list shown next.
        swipe(list, "Launcher", toEnd = true)
        // The same RecyclerView is reused, and after Back it holds the home screen's two rows.
        home.onBackPressed()
        shadowOf(Looper.getMainLooper()).idle()
        assertSame(home.homeScreen, launcher.itemAdapter.currentHost)
        assertEquals(2, list.adapter!!.itemCount)
        list.findViewHolderForAdapterPosition(1)!!.itemView.performClick()
        // Starting the launcher's own package shows that position 1 is the Launcher app just
        // swiped onto the home screen.
        assertEquals(app.packageName, shadowOf(app).nextStartedActivity.component!!.packageName)
        showAllApps(home)
        // Waits for the reordered list; Launcher now comes before Ladder within L, although it
        // sorts after Ladder alphabetically.
        idleUntil { labels()[0] == "Launcher" }
        assertEquals(listOf("Launcher", "Ladder"), labels())
    }

    @Test
    fun scrollbarListsTheSectionsAndScrollsToThem() {
        val letters = "ABCDEFGHIJ"
        // Ten apps, A to J, each forming its own section.
        letters.forEach { installApp("com.example.$it", "$it app") }
        // An app without a label is filed under an empty letter.
        installApp("com.example.blank", "")
        val home = startLauncher()
        val scrollbar = home.findViewById<LinearLayout>(R.id.scrollbar)
        // The home screen has no sections.
        assertEquals(0, scrollbar.childCount)
        val list = showAllApps(home)
        val entries = (0 until scrollbar.childCount).map { scrollbar.getChildAt(it) }
        // The star section, then a letter per section.
        assertEquals(letters + "L", entries.drop(1).joinToString("") { (it as android.widget.TextView).text })
        assertNotNull((entries[0] as android.widget.ImageView).drawable)
        val last = home.allAppsScreen.section!!.entries.last().position
        // Null here proves the last section starts unbound, so the later lookup shows that the tap
        // scrolled to it.
        assertNull(list.findViewHolderForAdapterPosition(last))
        entries.last().performClick()
        shadowOf(Looper.getMainLooper()).idle()
        assertEquals("Launcher", (list.findViewHolderForAdapterPosition(last) as ItemAdapter.ItemHolder).label!!.text)

        launcher.scrollbarController.isHideInHome = true
        launcher.itemAdapter.attach(launcher.sectionFactory.createSection())
        shadowOf(Looper.getMainLooper()).idle()
        assertEquals(View.GONE, scrollbar.visibility)
    }

    @Test
    fun togglesToolbarAndReplacesHeader() {
        val all = startLauncher().allAppsScreen
        var told: AllAppsScreen? = null
        // Records the screen that reports a toolbar toggle.
        launcher.listeners.add(ScreenListeners.ToolbarListener { told = it })
        all.toggleToolbar()
        // The first toggle removes the search bar and stores true under key_toolbar; the second
        // toggle brings the search bar back.
        assertNull(all.getSearchBar())
        assertTrue(launcher.preferences.getBoolean("key_toolbar", false))
        assertSame(all, told)
        all.toggleToolbar()
        assertNotNull(all.getSearchBar())

        launcher.layoutCalculator.setParentHeight(2000)
        assertEquals(launcher.layoutCalculator.availableHeight, (all.items[0] as HeaderItem).height)
        // The header is the first all-apps item, and its height follows availableHeight. This
        // check keeps the equality from passing with both at zero.
        assertTrue(launcher.layoutCalculator.availableHeight > 0)
    }
}

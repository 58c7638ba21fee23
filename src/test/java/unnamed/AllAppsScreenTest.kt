package unnamed

import android.content.ComponentName
import android.content.Intent
import android.content.IntentFilter
import android.os.Looper
import android.widget.FrameLayout
import androidx.recyclerview.widget.RecyclerView
import dralalio.launcher.core.LauncherApplication
import dralalio.launcher.core.SaveData
import dralalio.launcher.scrollbar.ScrollbarController
import dralalio.launcher.scrollbar.SectionType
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
    shadowOf(Looper.getMainLooper()).idle()
}

/** Installs an app whose launcher activity is labelled [label]; gives that activity. */
internal fun installApp(packageName: String, label: String): ComponentName {
    val component = ComponentName(packageName, "$packageName.Main")
    val pm = shadowOf(RuntimeEnvironment.getApplication().packageManager)
    pm.addActivityIfNotPresent(component).nonLocalizedLabel = label
    pm.addIntentFilterForActivity(component, IntentFilter(Intent.ACTION_MAIN).apply { addCategory(Intent.CATEGORY_LAUNCHER) })
    return component
}

/** Starts the launcher and waits until its all-apps list is built and handed on. */
internal fun startLauncher() = Robolectric.buildActivity(HomeActivity::class.java).setup().get().also {
    idleUntil { it.allAppsScreen.items.isNotEmpty() }
}

@RunWith(RobolectricTestRunner::class)
class AllAppsScreenTest {
    private val launcher = (RuntimeEnvironment.getApplication() as LauncherApplication).launcher

    @Test
    fun buildsRowsAndSectionsTogglesToolbarAndReplacesHeader() {
        installApp("com.example.ladder", "Ladder")
        launcher.shortcutProvider.addShortcut(Shortcut(launcher.appContext, SaveData.ShortcutSpec(1, "Lamp", Intent("play"))))
        val all = startLauncher().allAppsScreen
        val rows = all.items.filterIsInstance<IterableItem>()
        // The shortcut sorts before the letter sections, so the apps of one letter stay together.
        assertEquals(listOf("Lamp", "Ladder", "Launcher"), rows.map { it.info.getLabel() })
        assertEquals(listOf(ScrollbarController.defaultType, SectionType(3, "L")), rows.take(2).map { it.sectionType })
        assertEquals(listOf(3, 0, 4, 0, 0, 5, 5, 5), all.items.map { it.type })
        assertEquals(listOf(SectionType(1) to -1, SectionType(3, "L") to 3), all.section!!.entries.map { it.section to it.position })
        assertSame(all.section!!.entries, launcher.scrollbarController.sectionsData.value)

        var told: AllAppsScreen? = null
        launcher.listeners.add(ScreenListeners.ToolbarListener { told = it })
        all.toggleToolbar()
        assertNull(all.getSearchBar())
        assertTrue(launcher.preferences.getBoolean("key_toolbar", false))
        assertSame(all, told)
        all.toggleToolbar()
        assertNotNull(all.getSearchBar())

        var changed = -1
        launcher.itemAdapter.attach(all)
        launcher.itemAdapter.registerAdapterDataObserver(object : RecyclerView.AdapterDataObserver() {
            override fun onItemRangeChanged(p: Int, n: Int) { changed = p }
        })
        // A bound app row loads its icon.
        val icon = launcher.itemAdapter.run {
            onCreateViewHolder(FrameLayout(launcher.context), getItemViewType(3)).also { onBindViewHolder(it, 3) }
        }.icon!!
        idleUntil { icon.drawable != null }
        assertNotNull(icon.drawable)
        launcher.layoutCalculator.setParentHeight(2000)
        assertEquals(launcher.layoutCalculator.availableHeight, (all.items[0] as HeaderItem).height)
        assertTrue(launcher.layoutCalculator.availableHeight > 0)
        assertEquals(0, changed)
    }
}

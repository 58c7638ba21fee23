/*
 * Covers the scrollbar controller: posting section data for a list, consuming a pending scroll
 * when the adapter moves to another screen, and tinting its icons from scroll events.
 */
package dralalio.launcher.scrollbar

import android.graphics.BlendModeColorFilter
import android.graphics.Canvas
import android.graphics.Color
import android.os.Looper
import dralalio.launcher.core.LauncherApplication
import org.junit.Assert.*
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import unnamed.IterableItem
import unnamed.ItemSource
import unnamed.ListSection
import unnamed.TintValue
import unnamed.startLauncher

@RunWith(RobolectricTestRunner::class)
class ScrollbarControllerTest {
    private val launcher = (RuntimeEnvironment.getApplication() as LauncherApplication).launcher
    private val bar = launcher.scrollbarController

    private fun idle() = shadowOf(Looper.getMainLooper()).idle()

    @Test
    fun postsSectionsOfANewListOrARefreshOfTheCurrentOne() {
        startLauncher()
        val first = ListSection(listOf(ScrollSectionIndex.SectionEntry(SectionType(3, "A"), 1)), null)
        // Clears the value first, so a null result means nothing was posted.
        fun post(section: ListSection, refresh: Boolean): Any? {
            bar.sectionsData.value = null
            bar.setCurrentSection(section, refresh)
            idle()
            return bar.sectionsData.value
        }
        assertSame(first.entries, post(first, false))
        // The same list posted again without refresh posts nothing.
        assertNull(post(first, false))
        // A refresh of a list that is not current posts nothing.
        assertNull(post(ListSection(emptyList(), null), true))
        // A refresh of the current list posts its entries again.
        assertSame(first.entries, post(first, true))
    }

    @Test
    fun pendingScrollIsConsumedOnAttachAndTransientRowsLeaveOnDetach() {
        val activity = startLauncher()
        val all = activity.allAppsScreen
        launcher.itemAdapter.attach(all)
        // A pending scroll to the item at position 2 of the all-apps list.
        bar.setPendingScroll((all.items[2] as IterableItem).info, all.section!!)
        val transient = object : ItemSource(launcher, 3) {
            override val isTransient get() = true
        }
        // A transient row in the list, which the switch to the home screen is expected to remove.
        all.items.add(1, transient)
        // Attaching the home screen detaches all-apps. That consumes the pending scroll and sets
        // the action value to 16.
        launcher.itemAdapter.attach(activity.homeScreen)
        assertEquals(16, launcher.actions.action.value)
        assertNull(bar.getPendingScroll())
        assertFalse(transient in all.items)
    }

    @Test
    fun scrollEventsTintTheIcons() {
        // A tint posted on scroll events applies to the icons of types 1 and 5.
        launcher.events.scrollEvents.value = TintValue(Color.RED)
        for (type in listOf(1, 5)) {
            val canvas = Canvas()
            bar.getIconForType(type).apply { setBounds(0, 0, 24, 24) }.draw(canvas)
            // Each icon draws an oval whose paint has a blend color filter in the tint color.
            assertEquals(Color.RED, (shadowOf(canvas).getDrawnOval(0).paint.colorFilter as BlendModeColorFilter).color)
        }
    }
}

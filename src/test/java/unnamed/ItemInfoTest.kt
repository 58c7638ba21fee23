/*
 * Checks slots and shortcuts from the launcher's shortcutProvider: opening them starts the right
 * intent and counts usage, extendExpiry accepts or refuses durations, icons load once and are
 * cached, and comparatorFor changes order with the SMART_SORT preference.
 */
package unnamed

import android.content.ComponentName
import android.content.Intent
import android.graphics.drawable.Drawable
import dralalio.launcher.core.LauncherApplication
import dralalio.launcher.core.SaveData
import kotlinx.coroutines.Job
import org.junit.Assert.*
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class ItemInfoTest {
    private val app = RuntimeEnvironment.getApplication() as LauncherApplication
    private val launcher = app.launcher

    /**
     * Takes the first active slot with that title and throws NoSuchElementException if none has
     * it.
     */
    private fun slot(label: String) = launcher.shortcutProvider.getActiveSlots().first { it.getTitle() == label }

    /**
     * Takes the next intent Robolectric recorded as started, or null if there is none.
     */
    private fun started() = shadowOf(app).nextStartedActivity

    @Test
    fun itemsBindTheirSpecsAndOpen() {
        val maps = installApp("com.example.maps", "maps")
        val slot = slot("maps")
        slot.open(launcher)
        assertEquals(maps, started().component)
        // One open raises the usage count to 1.
        assertEquals(1, slot.getUsageCount())

        val play = Intent(Intent.ACTION_VIEW).setPackage("com.example.music")
        // Loads no slots and a single shortcut spec with id 5, whose intent only names a package.
        launcher.shortcutProvider.load(SaveData(emptyList(), listOf(SaveData.ShortcutSpec(5, "play", play))))
        launcher.shortcutProvider.getShortcut(5)!!.open(launcher)
        assertEquals("com.example.music", started().`package`)

        // The three calls mark a boundary: after 1_000 is accepted, 1_800_999 is refused while
        // 1_801_000 is accepted.
        assertTrue(slot.extendExpiry(1_000))
        assertFalse(slot.extendExpiry(1_800_999))
        assertTrue(slot.extendExpiry(1_801_000))
    }

    @Test
    fun setImageAsyncLoadsOnceThenAnswersFromTheCache() {
        installApp("com.example.maps", "Maps")
        val slot = slot("Maps")
        val icons = ArrayList<Drawable?>()
        val jobs = ArrayList<Job>()
        val callback = object : ImageCallback {
            override fun onLoaded(icon: Drawable?) { icons += icon }
            override fun setJob(job: Job) { jobs += job }
        }
        slot.setImageAsync(callback)
        // The first call hands its job to setJob and returns before any icon is delivered.
        assertEquals(listOf(1, 0), listOf(jobs.size, icons.size))
        idleUntil { icons.isNotEmpty() }
        assertTrue(slot.isPinned())
        // The second call is answered from the cache: no new job is made, and the same Drawable
        // instance is delivered.
        slot.setImageAsync(callback)
        assertEquals(1, jobs.size)
        assertNotNull(icons[0])
        assertSame(icons[0], icons[1])
    }

    @Test
    fun comparatorForFollowsSmartSort() {
        fun spec(id: Int, label: String, usage: Int = 0, position: Int = 0) =
            SaveData.SlotSpec(id, ComponentName("p", "p$id"), label, usage, position)
        // Specs read as (id, label, usage, position). Two share the label "Bee", and several share
        // usage 1.
        launcher.shortcutProvider.load(SaveData(listOf(spec(1, "Bee", 1), spec(2, "Bob", 5), spec(3, "Box", 1, 2),
            spec(4, "Bee", 1), spec(5, "Ant"), spec(6, "Bus", 1))))
        val items = launcher.shortcutProvider.getActiveSlots()
        fun order() = items.sortedWith(ItemInfo.comparatorFor(launcher.appContext)).map { it.item.id }
        assertEquals(listOf(5, 2, 3, 4, 1, 6), order())
        // commit() writes synchronously, so the next sort already sees smart sort off.
        launcher.preferences.edit().putBoolean("dralalio.launcher.key.SMART_SORT", false).commit()
        // With smart sort off the order follows the labels: Ant, Bee, Bee, Bob, Box, Bus.
        assertEquals(listOf(5, 4, 1, 2, 3, 6), order())
    }
}

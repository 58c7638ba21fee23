/*
 * Checks ItemStore's addAppItems and addAppItem through a subclass that records every updateRange
 * range and every added entry in call order, so one list shows both what is added and where the
 * range updates fall.
 */
package unnamed

import android.content.ComponentName
import dralalio.launcher.core.LauncherApplication
import dralalio.launcher.core.SaveData
import dralalio.launcher.savesystem.sql.SqlChange
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment

@RunWith(RobolectricTestRunner::class)
class ItemStoreTest {
    /** A caller's store: it records each call. */
    private class Recorder : ItemStore() {
        val calls = ArrayList<Any>()
        override fun clear() {}
        /**
         * Stored as an IntRange so it compares equal to the expected 2..4.
         */
        override fun updateRange(start: Int, end: Int) { calls.add(start..end) }
        override fun addItem(entry: ItemEntry) { calls += entry }
        override fun addItems(entries: List<ItemEntry>) { calls.add(entries) }
        override fun removeItems(positions: List<Int>, container: Int) {}
        override fun getItems(container: Int): Array<ItemEntry?> = emptyArray()
        override fun getItemsInRange(start: Int, end: Int): List<SqlChange> = emptyList()
    }

    @Test
    fun addsAppItemsWithTheirOrderInARange() {
        val launcher = (RuntimeEnvironment.getApplication() as LauncherApplication).launcher
        launcher.shortcutProvider.load(SaveData((1..2).map { SaveData.SlotSpec(it, ComponentName("p$it", "p$it.A"), "App$it") }))
        val (a, b) = launcher.shortcutProvider.getActiveSlots()
        val store = Recorder()
        store.addAppItems(2, 4, listOf(b, a))
        store.addAppItems(2, 4, emptyList())
        store.addAppItem(2, 4, a)
        store.addAppItem(2, 4, null)
        // Each call records updateRange(2, 4) first. A non-empty list is then added in one
        // addItems call, with each entry's last value taken from its list index (b gets 0, a gets
        // 1). A single slot goes through addItem with 0. An empty list or null records only the
        // range.
        assertEquals(listOf(2..4, listOf(ItemEntry(2, 4, b.item, 0), ItemEntry(2, 4, a.item, 1)), 2..4,
            2..4, ItemEntry(2, 4, a.item, 0), 2..4), store.calls)
    }
}

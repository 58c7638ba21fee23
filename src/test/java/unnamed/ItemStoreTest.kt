package unnamed

import android.content.ComponentName
import android.content.pm.ShortcutInfo
import dralalio.launcher.core.LauncherApplication
import dralalio.launcher.core.SaveData
import org.junit.Assert.*
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment

@RunWith(RobolectricTestRunner::class)
class ItemStoreTest {
    private val app = RuntimeEnvironment.getApplication() as LauncherApplication
    private val launcher = app.launcher

    @Test
    fun addsAppItemsWithTheirOrderInARange() {
        launcher.shortcutProvider.load(SaveData((1..3).map { SaveData.SlotSpec(it, ComponentName("p$it", "p$it.A"), "App$it") }))
        val (a, b, c) = launcher.shortcutProvider.getActiveSlots()
        val store = launcher.itemEntries
        store.addAppItems(2, 4, listOf(b, a))
        assertEquals(listOf(b.item, a.item), store.getItemsInRange(2, 4))
        assertEquals(listOf(ItemEntry(2, 4, b.item, 0), ItemEntry(2, 4, a.item, 1)), store.getItems(3).toList())
        store.addAppItem(2, 4, c)
        assertEquals(listOf(c.item), store.getItemsInRange(2, 4))
        store.addAppItem(2, 4, null)
        assertEquals(emptyList<Any>(), store.getItemsInRange(2, 4))
    }

    @Test
    fun shortcutItemExposesItsShortcutInfo() {
        val activity = ComponentName(app, "p.Main")
        val info = ShortcutInfo.Builder(app, "s1").setShortLabel("Short").setLongLabel("Long")
            .setActivity(activity).setRank(2).setCategories(setOf("c")).build()
        val item = ShortcutItem(launcher.appContext, launcher.iconCache, info)
        assertEquals(listOf("s1", "Short", "Long", 2, activity, setOf("c"), app.packageName),
            listOf(item.getId(), item.getShortLabel(), item.getLongLabel(), item.getRank(), item.getActivity(),
                item.getCategories(), item.getPackageName()))
        assertFalse(item.isCached())
        assertEquals(0, item.getIntents().size)
        assertEquals(emptySet<String>(), ShortcutItem(launcher.appContext, launcher.iconCache, ShortcutInfo.Builder(app, "s2").build()).getCategories())
        assertSame(launcher.iconCache.getIcon(info, 160), item.getIcon(160))
    }
}

package unnamed

import dralalio.launcher.core.LauncherApplication
import dralalio.launcher.icon.applyIconPack
import kotlinx.coroutines.runBlocking
import org.junit.Assert.*
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment

@RunWith(RobolectricTestRunner::class)
class SelectCustomIconScreenTest {
    @Test
    fun picksAnIconOfThePackForTheItem() {
        val launcher = (RuntimeEnvironment.getApplication() as LauncherApplication).launcher
        // The item is the launcher's own app.
        val pack = applyIconPack("com.example.pack")
        val item = launcher.itemStore().getAllItems().first()
        val screen = SelectCustomIconScreen(launcher, pack, item)

        runBlocking { screen.updateHSIListAndScrollbarAsync() }
        val rows = screen.getItemSources()
        assertEquals(pack.getCategories()[0].items.map { it.resId }, rows.map { it.item.resId })
        // The categories are read once per pack.
        runBlocking { screen.updateHSIListAndScrollbarAsync() }
        assertSame(rows[1].item, screen.getItemSources()[1].item)

        screen.onResume()
        screen.scheduleIconLoad()
        for (i in 0 until 300) if (rows.any { screen.getCachedDrawable(it.item.resId) == null }) Thread.sleep(10)
        val picked = screen.getCachedDrawable(rows[1].item.resId)
        assertNotNull(picked)

        screen.select(rows[1])
        assertSame(picked, launcher.iconCache.get(item))
        assertSame(picked, item.getBadge())
        assertTrue(item.isPinned())
        assertSame(rows[1], screen.getItemSource())
    }
}

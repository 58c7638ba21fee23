/*
 * Exercises the shortcut index the launcher keeps for app slots, shortcuts and folders. load()
 * fills it from SaveData, and lookups take an SqlChange of id and kind. applyAll removes items,
 * and the sorted list of all items is cached until invalidateSorted(). add() places slots and
 * shortcuts by id, and a folder makes it throw SwitchCaseException.
 */
package dralalio.launcher.savesystem

import android.content.ComponentName
import android.content.Intent
import dralalio.launcher.core.LauncherApplication
import dralalio.launcher.core.SaveData
import dralalio.launcher.savesystem.sql.SqlChange
import dralalio.launcher.util.SwitchCaseException
import org.junit.Assert.assertEquals
import org.junit.Assert.assertSame
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.shadows.ShadowLog
import unnamed.AppSlot
import unnamed.FolderEntry
import unnamed.Shortcut

@RunWith(RobolectricTestRunner::class)
class ShortcutIndexTest {
    private val launcher = (RuntimeEnvironment.getApplication() as LauncherApplication).launcher
    private val index = launcher.shortcutProvider

    /**
     * Each slot gets its own component, p<id>/p<id>.A.
     */
    private fun slot(id: Int, label: String) = SaveData.SlotSpec(id, ComponentName("p$id", "p$id.A"), label)

    private fun shortcut(id: Int, label: String) = SaveData.ShortcutSpec(id, label, Intent(Intent.ACTION_VIEW))

    private fun titles() = index.getAllItems().map { it.getTitle() }

    /**
     * Passes only when the block throws exactly SwitchCaseException, not a subclass.
     */
    private fun assertThrowsSwitch(block: () -> Unit) =
        assertEquals(SwitchCaseException::class.java, runCatching(block).exceptionOrNull()?.javaClass)

    @Test
    fun loadsLooksUpRemovesAndCachesTheSortedItems() {
        index.load(SaveData(listOf(slot(1, "Maps"), slot(3, "Camera")),
            listOf(shortcut(9, "zoom"), shortcut(4, "play")), listOf(SaveData.FolderSpec(2, "Work"))))
        // The slot list is indexed by id, so it holds more positions than there are slots. Here
        // there are 4 for ids 1 and 3.
        assertEquals(4, index.getSlots().size)
        // Shortcuts are kept in id order, whatever the load order.
        assertEquals(listOf(4, 9), index.getShortcuts().map { it.item.id })
        // The second value of SqlChange selects the kind: 0 for slot, 1 for folder, 2 for
        // shortcut.
        assertEquals("Camera", index.lookupItem(SqlChange(3, 0))!!.getTitle())
        assertEquals("Work", index.getItem(SqlChange(2, 1))!!.getTitle())
        assertEquals("play", index.lookupItem(SqlChange(4, 2))!!.getTitle())

        val sorted = index.getAllItems()
        // Shortcuts come first, then slots, each by title. Folders are not listed.
        assertEquals(listOf("play", "zoom", "Camera", "Maps"), titles())
        // Removes slot 1, shortcut 9 and folder 2.
        index.applyAll(listOf(SqlChange(1, 0), SqlChange(9, 2), SqlChange(2, 1)))
        // Changes leave the cached sorted list unchanged until it is invalidated.
        assertSame(sorted, index.getAllItems())
        index.invalidateSorted()
        assertEquals(listOf("play", "Camera"), titles())
        assertEquals(emptyList<FolderEntry>(), index.getFolders())
        // An inactive slot is dropped from the sorted list once it is rebuilt.
        index.getSlot(3)!!.isActive = false
        index.invalidateSorted()
        assertEquals(listOf("play"), titles())
        // Kind 4 is not handled.
        assertThrowsSwitch { index.apply(SqlChange(1, 4)) }
    }

    @Test
    fun addGrowsSlotsAndInsertsShortcutsInIdOrder() {
        index.load(SaveData(listOf(slot(4, "Maps")), listOf(shortcut(2, "a"), shortcut(8, "b"))))
        index.add(AppSlot(launcher.appContext, slot(7, "Camera")))
        // Adding slot 7 grows the list to 18 positions, and slot 30 grows it to 41.
        assertEquals(18, index.getSlots().size)
        index.add(AppSlot(launcher.appContext, slot(30, "Clock")))
        assertEquals(41, index.getSlots().size)
        assertEquals("Camera", index.getSlot(7)!!.getTitle())

        for (id in listOf(5, 1, 9)) index.add(Shortcut(launcher.appContext, shortcut(id, "s$id")))
        // New shortcuts are inserted in id order among the loaded ones.
        assertEquals(listOf(1, 2, 5, 8, 9), index.getShortcuts().map { it.item.id })
        val replacement = Shortcut(launcher.appContext, shortcut(5, "new"))
        // A shortcut with an id already present replaces the old one. The count stays 5, and one
        // error is logged under "ErrorReporter".
        index.addShortcut(replacement)
        assertSame(replacement, index.getShortcut(5))
        assertEquals(5, index.getShortcuts().size)
        assertEquals(1, ShadowLog.getLogsForTag("ErrorReporter").count { it.throwable.message!!.startsWith("Shortcut inserted, but overwritten") })
        // Folders cannot be added this way.
        assertThrowsSwitch { index.add(FolderEntry(launcher.appContext, SaveData.FolderSpec(3, "Work"))) }
    }
}

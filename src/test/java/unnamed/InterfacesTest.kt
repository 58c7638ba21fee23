/*
 * Runs the default methods of ShortcutSpecDao and IndexedCallbackBase through the smallest
 * implementations that reach them. A java.lang.reflect.Proxy that throws on any call supplies the
 * rest of the DAO by delegation, so the test fails if updateSlots reaches any member other than
 * renameEntry.
 */
package unnamed

import org.junit.Assert.*
import org.junit.Test
import java.lang.reflect.Proxy

/** The interfaces nothing in the program implements or calls, each through a minimal implementation. */
class InterfacesTest {
    @Test
    fun updateSlotsRenamesByLastChangeAndStopsAtAnotherType() {
        val renamed = mutableListOf<Pair<Int, String>>()
        val none = Proxy.newProxyInstance(javaClass.classLoader, arrayOf(ShortcutSpecDao::class.java)) { _, _, _ -> error("unused") }
        val dao = object : ShortcutSpecDao by none as ShortcutSpecDao {
            override fun renameEntry(id: Int, name: String) { renamed += id to name }
            // Forwards to the interface's default body, so that body is what runs.
            override fun updateSlots(renames: List<SlotChanges.Rename>) = super.updateSlots(renames)
        }
        fun rename(type: Int, id: Int, name: String) = SlotChanges.Rename(SlotChanges.Entry(SlotChanges.Change(type, id)), name)
        dao.updateSlots(listOf(rename(2, 7, "work"), rename(2, 3, "home")))
        // The second batch has type 2 followed by type 1. Id 9 is renamed before the type-1 entry
        // throws IllegalStateException, so the renames made before the throw are kept.
        assertThrows(IllegalStateException::class.java) { dao.updateSlots(listOf(rename(2, 9, "x"), rename(1, 4, "y"))) }
        assertEquals(listOf(7 to "work", 3 to "home", 9 to "x"), renamed)
    }

    @Test
    fun indexedCallbackRendersAsLambdaWithoutCompletion() {
        val free = object : IndexedCallbackBase(2, null), () -> Unit { override fun invoke() {} }
        // With no completion callback, toString renders as the lambda's function type. With one,
        // it falls back to the class name and hash.
        assertEquals("Function0<kotlin.Unit>", free.toString())
        val chained = object : IndexedCallbackBase(1, object : CompletionCallback<Any> {}), () -> Unit { override fun invoke() {} }
        assertTrue(chained.toString().startsWith(chained.javaClass.name + "@"))
    }}

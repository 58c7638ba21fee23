/*
 * Checks that UniqueList keeps at most one element equal to any other, whether added singly, in a
 * batch or at an index. StringLongPair equality takes in both the key and the number. Replacing by
 * index, replaceAll and indexed batch insertion all throw UnsupportedOperationException and leave
 * the size at 3.
 */
package dralalio.launcher.util

import org.junit.Assert.*
import org.junit.Test

class UniqueListTest {
    @Test
    fun keepsOneOfEachKeyAndTime() {
        val a1 = StringLongPair("a", 1)
        val list = UniqueList<StringLongPair>()
        assertTrue(list.add(a1))
        assertFalse(list.add(StringLongPair("a", 1)))
        // Returns true because two of the three are new; the batch's copy of ("a", 1) is skipped.
        assertTrue(list.addAll(listOf(StringLongPair("a", 1), StringLongPair("a", 2), StringLongPair("b", 1))))
        assertFalse(list.addAll(listOf(a1)))
        // Inserting an existing pair at index 0 leaves the list unchanged, as the next assertion
        // shows.
        list.add(0, StringLongPair("b", 1))
        assertEquals(listOf(a1, StringLongPair("a", 2), StringLongPair("b", 1)), list)
        assertEquals(3, list.toHashSet().plus(StringLongPair("b", 1)).size)

        assertThrows(UnsupportedOperationException::class.java) { list[0] = StringLongPair("c", 1) }
        assertThrows(UnsupportedOperationException::class.java) { list.replaceAll { it } }
        assertThrows(UnsupportedOperationException::class.java) { list.addAll(0, listOf(StringLongPair("c", 1))) }
        assertEquals(3, list.size)
    }
}

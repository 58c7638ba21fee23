/*
 * Checks RegexPattern with the pattern " *, *", a comma with any spaces around it: whole-string
 * matching, replacement, and how split treats its limit.
 */
package unnamed

import org.junit.Assert.*
import org.junit.Test

class RegexPatternTest {
    private val comma = RegexPattern(" *, *")

    @Test
    fun matchesAndReplaces() {
        assertTrue(comma.matches(" , ") && !comma.matches("a, b"))
        assertEquals("a;b;c", comma.replace("a , b,c", ";"))
    }

    @Test
    fun splitHonoursItsLimit() {
        val text = "a, b,c ,"
        // A limit of 0 keeps the trailing empty piece, unlike java.lang.String.split.
        assertEquals(listOf("a", "b", "c", ""), comma.split(text, 0))
        assertEquals(listOf(text), comma.split(text, 1))
        // A limit of 2 splits only at the first match and keeps the rest whole.
        assertEquals(listOf("a", "b,c ,"), comma.split(text, 2))
        assertEquals(listOf("abc"), comma.split("abc", 0))
        assertThrows(IllegalArgumentException::class.java) { comma.split(text, -1) }
    }
}

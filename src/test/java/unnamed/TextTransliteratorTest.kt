/*
 * Checks that TextTransliterator's "Latin-ASCII" instance strips accents and expands Æ to AE, and
 * that getInstance returns null for an unknown id instead of throwing.
 */
package unnamed

import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class TextTransliteratorTest {
    @Test
    fun transliteratesKnownIdsOnly() {
        assertEquals("Creme Brulee AE", TextTransliterator.getInstance("Latin-ASCII")!!.transliterate("Crème Brûlée Æ"))
        assertNull(TextTransliterator.getInstance("No-Such-Id"))
    }
}

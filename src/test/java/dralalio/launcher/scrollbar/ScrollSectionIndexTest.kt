/*
 * Checks how ScrollSectionIndex places section headers among added items and when it shows its
 * sections. Each new section gets one header before its first item. An item that returns to an
 * earlier section is dropped. Sections are shown only once enough items have been added.
 */
package dralalio.launcher.scrollbar

import dralalio.launcher.core.LauncherApplication
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import unnamed.HeaderItem
import unnamed.ItemEntryHolder
import unnamed.IterableItem
import unnamed.ShortcutFolder
import unnamed.appItem

@RunWith(RobolectricTestRunner::class)
class ScrollSectionIndexTest {
    private val launcher = (RuntimeEnvironment.getApplication() as LauncherApplication).launcher
    private var id = 0

    /**
     * Each app gets the next id and is wrapped by the scrollbar controller.
     */
    private fun app(label: String) = launcher.scrollbarController.wrap(ItemEntryHolder(launcher, 0, appItem(++id, label)))

    @Test
    fun addsOneHeaderPerSectionDropsRepeatsAndShowsEnoughSections() {
        val index = ScrollSectionIndex(launcher, 0)
        index.addSection(SectionType(1))
        index.addItem(HeaderItem(launcher, 10))
        listOf("Ann", "Abe", "Al", "Ada").forEach { index.addItem(app(it)) }
        // Four apps in a single section are not enough to show sections.
        assertEquals(emptyList<Any>(), index.visibleSections)
        index.addItem(app("Bob"))
        index.addItem(ShortcutFolder(launcher, 5))
        index.addItem(app("Amy"))
        // Header "A" comes before the A apps and "B" before Bob. Amy, back in section A after B,
        // is dropped. Items that are not apps are shown by their section label, or by their type
        // when that label is empty.
        assertEquals(listOf("3", "A", "Ann", "Abe", "Al", "Ada", "B", "Bob", "5"),
            index.items.map { (it as? IterableItem)?.info?.getLabel() ?: it.sectionType.label.ifEmpty { "${it.type}" } })
        // The first section sits before the list at -1, followed by the headers at positions 2 and
        // 7.
        assertEquals(listOf(-1, 2, 7), index.sections.map { it.position })
        assertEquals(index.sections, index.visibleSections)

        val small = ScrollSectionIndex(launcher, 0)
        small.addSection(SectionType(1))
        listOf("Ann", "Bob").forEach { small.addItem(app(it)) }
        // Two apps in two sections are still too few to show sections.
        assertEquals(emptyList<Any>(), small.visibleSections)
    }
}

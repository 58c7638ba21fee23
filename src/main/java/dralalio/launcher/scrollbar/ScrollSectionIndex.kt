/*
 * Builds a flat list of items in which each new run of a section is preceded by a SectionHeader
 * row, and records where each such section starts so a scrollbar can jump to it. addItem is the
 * only path that adds headers and entries. It skips headers for section types 0 and 2. addSection
 * appends bare entries. lastSection carries state between addItem calls.
 */
package dralalio.launcher.scrollbar

import dralalio.launcher.core.LauncherContext
import dralalio.launcher.util.ErrorReporter
import unnamed.ItemSource
import unnamed.SectionHeader

class ScrollSectionIndex {

    /**
     * Equality and hash use only section, so contains() in addItem matches an entry of the same
     * section at any position; position -1 marks entries from addSection.
     */
    class SectionEntry(val section: SectionType, val position: Int) {
        val isHeader: Boolean
            get() = position == -1

        override fun equals(other: Any?): Boolean {
            if (this === other) return true
            if (other !is SectionEntry) return false
            return this.section == other.section
        }

        override fun hashCode() = this.section.hashCode()

        override fun toString() = "BAnuyQWOdvc7clsK(PgLp2BSyfQ=" + this.section + ")"

    }

    private val owner: LauncherContext
    /**
     * Section of the last item passed to addItem; a header is considered only when this changes,
     * so consecutive items of one section share one header.
     */
    private var lastSection: SectionType? = null

    val items: MutableList<ItemSource>
    val sections: ArrayList<SectionEntry>

    constructor(launcher: LauncherContext, items: MutableList<ItemSource>) {
        this.sections = ArrayList(30)
        this.owner = launcher
        this.items = items
    }

    constructor(launcher: LauncherContext, capacity: Int) {
        this.sections = ArrayList(30)
        this.owner = launcher
        // Reserves capacity plus at least 30 more: capacity 10 gives 40, capacity 50 gives 100.
        this.items = ArrayList(capacity + Math.max(30, capacity))
    }

    val visibleSections: List<SectionEntry>
        get() = if (this.items.size < 6 || this.sections.size < 3) {
            emptyList()
        } else {
            this.sections
        }

    fun addItem(item: ItemSource) {
        val section = item.sectionType
        if (lastSection == null || this.lastSection != section) {
            lastSection = section
            if (!(section.type == 2 || section.type == 0)) {
                // The header goes at items.size and the item right after it, so the entry points
                // at the first item: on an empty list the header is at 0 and the entry's position
                // is 1.
                val entry = SectionEntry(section, (this.items.size + 1))
                // A section seen again after a different one is reported; the return also skips
                // adding the item, while lastSection has already moved to it.
                if (this.sections.contains(entry)) {
                    ErrorReporter.report(IllegalStateException(("Section $section already added. hsi: $item, lastSection: $lastSection, lastHSI: ${this.items.lastOrNull()}" + " SectionsSize: ${this.sections.size}, hsiListSize: ${this.items.size}")))
                    return
                }
                this.sections.add(entry)
                this.items.add(SectionHeader(this.owner, section))
            }
        }
        this.items.add(item)
    }

    fun addSection(section: SectionType) {
        // Appends without a header row or duplicate check.
        this.sections.add(SectionEntry(section, -1))
    }
}

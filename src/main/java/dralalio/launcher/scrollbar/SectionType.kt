package dralalio.launcher.scrollbar

/**
 * A scrollbar section: a type code and, for lettered sections, its label. Sections order by type,
 * then label; equal type and label are the same section.
 */
data class SectionType(val type: Int, val label: String = "") : Comparable<SectionType> {
    override fun compareTo(other: SectionType): Int =
        if (type != other.type) type.compareTo(other.type) else label.compareTo(other.label)

    companion object {
        fun create(type: Int, label: String) = SectionType(type, label)
    }
}

/**
 * Both aliases name SectionType itself, with the same ordering and equality.
 */
typealias ScrollSection = SectionType

typealias SortKey = SectionType

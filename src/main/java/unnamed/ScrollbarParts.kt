package unnamed

import androidx.lifecycle.MutableLiveData
import dralalio.launcher.scrollbar.ScrollSectionIndex

/** A screen's rows as the scrollbar sees them: its section entries and the rows they index. */
class ListSection(val entries: List<ScrollSectionIndex.SectionEntry>, val items: List<ItemSource>?)

/** The list the scrollbar runs along: the rows the launcher's adapter shows. */
class ListState(val adapter: ItemAdapter) {
    val itemCount: Int get() = adapter.itemCount

    /** The section picked in the scrollbar, if any. */
    var selectedSection: ListSection? = null
        private set

    /**
     * Null unless the current host is a BaseScreen.
     */
    fun getActiveSection(): ListSection? = (adapter.currentHost as? BaseScreen)?.section

    fun removeItems(start: Int, count: Int) {
        // The host's list is cut before the adapter is told, so the adapter's count already
        // matches. A range past the list's end throws IndexOutOfBoundsException. With no host,
        // only the notification is sent.
        adapter.currentHost?.items?.subList(start, start + count)?.clear()
        adapter.notifyItemRangeRemoved(start, count)
    }

    fun setSectionSelected(section: ListSection, selected: Boolean) {
        // Deselecting a section that is not the selected one leaves the selection alone; identity,
        // not equality, decides.
        if (selected) selectedSection = section else if (selectedSection === section) selectedSection = null
    }
}

/** Told when the scrollbar attaches to a list or leaves it. */
fun interface ScrollListener {
    fun onVisibilityChanged(visible: Boolean)
}

/** The colour the scrollbar icons take while the list scrolls. */
class TintValue(val tint: Int)

/** Events of the launcher's list: [scrollEvents] carries the tint for the scrollbar icons. */
class ListEvents {
    /**
     * A LiveData, so a new observer receives the latest tint at once.
     */
    val scrollEvents = MutableLiveData<TintValue>()
}

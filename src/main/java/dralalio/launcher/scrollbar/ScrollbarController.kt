/*
 * Holds scrollbar state for a list. It recolors two icons whenever the host's scroll events
 * deliver a tint, and publishes the current section's entries and the scrollbar's visibility
 * through LiveData. A scroll request is kept as a pending item plus section. setPendingScroll
 * dispatches action 16 while detached, and consumePendingScroll later selects that section,
 * scrolls to the item and clears both. applyAttachment records attach state. On detach it re-arms
 * the pending scroll, removes transient rows from the state and notifies the listener.
 */
package dralalio.launcher.scrollbar

import android.graphics.drawable.Drawable

import androidx.appcompat.content.res.AppCompatResources
import androidx.core.graphics.drawable.DrawableCompat
import androidx.lifecycle.Observer
import androidx.lifecycle.MutableLiveData

import dralalio.launcher.R
import dralalio.launcher.core.LauncherHost
import dralalio.launcher.util.DrawableUtils
import dralalio.launcher.util.SwitchCaseException

import unnamed.ItemAdapter
import unnamed.ItemInfo
import unnamed.IterableItem
import unnamed.ListSection
import unnamed.ListState
import unnamed.ScrollListener
import unnamed.TintValue

class ScrollbarController(
        private val host: LauncherHost,
        private val state: ListState, private val listener: ScrollListener) : Observer<TintValue> {

    companion object {
        @JvmField
        var defaultType = SectionType(0)
        /**
         * defaultType 0 and headerType 2 are the two types for which ScrollSectionIndex.addItem
         * adds no header row.
         */
        val headerType = SectionType(2)
    }

    private val adapter: ItemAdapter = this.state.adapter
    /**
     * The !! throws if the drawable resource cannot be loaded, so construction fails rather than
     * leaving the icon null.
     */
    private val starDrawable: Drawable = DrawableUtils.mutate(AppCompatResources.getDrawable(this.host.context, R.drawable.ic_round_star_border_24px)!!)
    private val settingsDrawable: Drawable = DrawableUtils.mutate(AppCompatResources.getDrawable(this.host.context, R.drawable.ic_outline_settings_24dp)!!)
    var isAttached: Boolean = false
        private set
    private var currentItem: SectionType? = null
    private var pendingScroll: ItemInfo? = null
    val sectionsData: MutableLiveData<List<ScrollSectionIndex.SectionEntry>> = MutableLiveData()
    val visibilityData: MutableLiveData<Boolean> = MutableLiveData()

    /**
     * Read once from preferences; assigning it re-evaluates visibility but the shown setter does
     * not write the preference back.
     */
    var isHideInHome: Boolean = this.host.preferences.getBoolean("dralalio.launcher.key.HIDE_SCROLLBAR_IN_HOME", false)
        set(value) {
            field = value
            updateVisibility()
        }
    private var pendingSection: ListSection? = null
    val appItem: SectionType = SectionType.create(5, this.host.context.getString(R.string.app_name_untranslated_no_debug_tag))
    init {
        // observeForever registers without a lifecycle, so onChanged runs for every tint posted
        // from construction on.
        host.events.scrollEvents.observeForever(this)
        updateVisibility()
    }

    /**
     * Types 1, 6 and 12 share the star icon and 5 the settings icon; any other type throws
     * SwitchCaseException.
     */
    fun getIconForType(type: Int): Drawable = when(type) {
        1, 6, 12 -> starDrawable
        5 -> settingsDrawable
        else -> throw SwitchCaseException(type)
    }

    fun getCurrentItem(): SectionType? = this.currentItem

    /** Puts an app row into its item's section, so the scrollbar gets one section per letter. */
    fun wrap(item: IterableItem): IterableItem = item.apply { updateType(info.getSortKey()) }

    /**
     * The default is evaluated per call, so the scrollbar hides only when hide-in-home is set and
     * the list has no items; a value is posted only when it differs from the stored one.
     */
    fun updateVisibility(listEmpty: Boolean = state.itemCount == 0) {
        val hidden = this.isHideInHome && listEmpty
        if (this.visibilityData.value == null || this.visibilityData.value != !hidden) {
            this.visibilityData.postValue(!hidden)
        }
    }

    fun getPendingScroll(): ItemInfo? = this.pendingScroll
    fun scrollToTop() {
        this.host.actions.dispatch(0)
    }

    fun scrollToBottom() {
        this.host.actions.dispatch(7)
    }

    fun scrollToStart() {
        this.host.actions.dispatch(8)
    }

    /**
     * Passes the stored pair back through setPendingScroll so action 16 is dispatched again while
     * detached; nothing happens unless both are set.
     */
    fun applyPendingScroll() {
        pendingScroll?.let { pendingSection?.apply { setPendingScroll(it, this) } }
    }

    fun setPendingScroll(item: ItemInfo, sectionIndex: ListSection) {
        this.pendingScroll = item
        this.pendingSection = sectionIndex
        if (!this.isAttached) {
            this.host.actions.dispatch(16)
        }
    }
    var currentSection: ListSection? = null
        private set

    fun setCurrentSection(section: ListSection, refresh: Boolean) {
        // With refresh true this runs only when the section is already current, refreshing its
        // entries; with refresh false only when a different section arrives.
        if ((this.currentSection === section) != refresh) return
        this.currentSection = section
        this.sectionsData.postValue(section.entries)
    }

    /**
     * No-op when there is no current section or its items are null.
     */
    fun updateItemsType(type: SectionType) {
        this.currentSection?.run {
            items?.forEach {
                it.updateType(type)
            }
        }
    }

    fun applyAttachment(target: ScrollTarget, attached: Boolean, i: Int) {
        this.isAttached = attached
        if (!attached) {
            // Computed before the scan; rows are removed only for the state's active section, but
            // the scan still runs to clear currentItem and notify.
            val isActiveSection = this.state.getActiveSection() == this.currentSection
            this.currentSection?.run {
                // If the section has no items the method returns here and the listener is not
                // notified.
                val hsiList = this.items?.toList() ?: return
                applyPendingScroll()

                // removes every run of transient items from the state
                var x = 0
                var y = 0
                var removed = 0
                // x scans a copy of the items; y marks the first index after the last
                // non-transient item, so each maximal run of transient items [y, x) is removed in
                // one call, shifted down by the items that earlier removals took out.
                while (true) {
                    if (x >= hsiList.size || !hsiList[x].isTransient) {
                        if (isActiveSection) {
                            val count = x - y
                            if (count > 0) {
                                // Example with items [A, t, t, B, t], t transient: at B it removes
                                // index 1 count 2 (removed 2); at the end x=5, y=4, so it removes
                                // index 4-2=2 count 1.
                                state.removeItems(y - removed, count)
                                removed += count
                            }
                        }
                        y = x + 1
                        if (x >= hsiList.size) {
                            this@ScrollbarController.currentItem = null
                            this@ScrollbarController.listener.onVisibilityChanged(attached)
                            return
                        }
                    }
                    x++
                }
            }
        } else {
            // The target is told before the listener on attach.
            target.onAttached()
            this.listener.onVisibilityChanged(attached)
        }
    }

    fun consumePendingScroll(target: ScrollTarget) {
        this.pendingScroll?.let { item ->
            this@ScrollbarController.pendingSection?.run {
                // Selects the pending section first so the adapter index looked up next belongs to
                // it; an item not found (index below 0) is not scrolled to.
                this@ScrollbarController.state.setSectionSelected(this, false)
                val position = this@ScrollbarController.adapter.indexOf(item)
                if (position >= 0) {
                    target.scrollTo(position)
                }
                pendingSection = null
            }
            // Cleared whenever an item was pending, even when no section was set.
            pendingScroll = null
        }
    }

    /**
     * Both icons get the same tint, so getIconForType always returns recolored drawables.
     */
    override fun onChanged(t: TintValue) {
        DrawableCompat.setTint(starDrawable, t.tint)
        DrawableCompat.setTint(settingsDrawable, t.tint)
    }
}

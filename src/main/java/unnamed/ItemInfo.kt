/*
 * An abstract base for launcher entries that wraps a SqlChange row, holds display fields that a
 * subclass fills through configure, caches an icon loaded on a coroutine, and supplies the
 * orderings used to sort entries. configure stores the icon through setIcon and marks the entry
 * loaded only when the icon is non-null. isPinned reports that flag, so setImageAsync either hands
 * back the cached badge at once or launches a load. Equality and hashing follow the wrapped item
 * alone. comparatorFor picks between a usage-aware ordering and a plain one, based on a stored
 * preference.
 */
package unnamed

import android.content.Context
import android.graphics.Rect
import android.graphics.drawable.Drawable
import android.os.Bundle
import android.view.View
import dralalio.launcher.core.AppContext
import dralalio.launcher.core.LauncherContext
import dralalio.launcher.details.LaunchItem
import dralalio.launcher.savesystem.sql.SqlChange
import dralalio.launcher.scrollbar.SortKey
import dralalio.launcher.util.ComponentKey
import dralalio.launcher.util.ViewTransitions
import java.util.Comparator
import java.util.concurrent.atomic.AtomicInteger
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.isActive
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

abstract class ItemInfo(
    private val appContext: AppContext,
    private val componentKey: ComponentKey,
    val item: SqlChange
) : LaunchItem {

    /**
     * Set by configure when the icon is non-null and by the async load, so isPinned turns true and
     * setImageAsync stops launching new loads.
     */
    private var loaded: Boolean = false
    /**
     * Returned as the badge.
     */
    private var icon: Drawable? = null

    /**
     * Time from which [extendExpiry] succeeds again; pushed half an hour ahead on each success.
     */
    private var expiresAt: Long = 0
    private val context: Context = appContext.context

    /**
     * Until configure runs, title, subtitle and sortKey are unset, and reading them (including via
     * toString or the comparators) throws.
     */
    private lateinit var title: String
    private lateinit var subtitle: String
    private lateinit var sortKey: SortKey

    /**
     * Usage and position are read by the smart comparator and written by configure, setUsageCount
     * and setPosition.
     */
    private val usageCount = AtomicInteger()
    private val position = AtomicInteger()

    /** Swipe permissions: bit 1 allows a swipe toward start, bits 2 and 4 toward end. */
    var flags: Int = 0
        private set

    /** The container the item is placed in; items in container 4 get no details reveal. */
    var container: Int = 0

    /**
     * Returns this so it can be chained, and throws IllegalStateException when the wrapped item's
     * id is 0.
     */
    fun requireId(): ItemInfo {
        check(item.id != 0) { "ItemInfo ID is 0" }
        return this
    }

    abstract override fun getIcon(): Drawable?

    fun getSortKey() = sortKey

    override fun getBadge(): Drawable? = icon

    open fun setIcon(icon: Drawable?) {
        this.icon = icon
    }

    abstract fun isSelectable(): Boolean

    override fun isPinned() = loaded

    val itemType: Int get() = item.type

    /**
     * Two instances wrapping equal items are equal even if their title, icon or counters differ,
     * matching hashCode below.
     */
    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        if (other !is ItemInfo) return false
        return item == other.item
    }

    override fun hashCode() = item.hashCode()

    protected fun getContext(): Context = context

    override fun toString() = "$title($item)"

    fun getUsageCount() = usageCount.get()

    fun getChange() = item

    open fun onBoundsChanged(
        context: LauncherContext,
        pos: Rect,
        bundle: Bundle
    ) {
    }

    fun getPosition() = position.get()

    fun getSubtitle() = subtitle

    protected fun getAppContext() = appContext

    fun getTitle() = title

    fun getComponentKey() = componentKey

    override fun getLabel(): String = title

    abstract fun open(
        context: LauncherContext,
        source: View? = null,
        anchor: ItemSource? = null,
        bundle: Bundle? = ViewTransitions.makeOptions(source)
    )

    protected fun configure(
        id: Int,
        label: String,
        subtitle: String,
        icon: Drawable?,
        flags: Int,
        sortKey: SortKey,
        usageCount: Int,
        position: Int
    ) {
        // configure only accepts data for this item's own id; a mismatch throws before any field
        // changes.
        if (id != item.id) throw IllegalArgumentException("id doesn't match: $id vs ${item.id}")
        this.title = label
        this.subtitle = subtitle
        this.sortKey = sortKey
        this.flags = flags
        this.usageCount.set(usageCount)
        this.position.set(position)
        setIcon(icon)
        // It goes through getBadge, so a null icon leaves the item unloaded and a later
        // setImageAsync fetches it.
        setLoaded(getBadge() != null)
    }

    open fun setLoaded(loaded: Boolean) {
        this.loaded = loaded
    }

    open fun isDismissible(): Boolean = true

    /**
     * If the item is loaded, the callback runs synchronously with the cached badge. Otherwise the
     * callback runs later, from the launched job.
     */
    fun setImageAsync(callback: ImageCallback) {
        if (isPinned()) {
            callback.onLoaded(getBadge())
            return
        }
        // The callback gets the loading job so it can cancel it
        callback.setJob(appContext.launch {
            // getIcon runs on the IO dispatcher. Its result is stored back in the coroutine's own
            // context.
            val img = withContext(Dispatchers.IO) { getIcon() }
            setIcon(img)
            // This is set even when img is null, so later calls report a null badge without
            // loading again.
            setLoaded(true)
            // If the job was cancelled after the icon was stored, the icon stays cached but the
            // callback is skipped.
            if (isActive) {
                callback.onLoaded(getBadge())
            }
        })
    }

    protected fun openWith(launcher: LauncherContext, source: ItemSource?) {
        appContext.opener.open(launcher, this, source)
    }

    /**
     * With expiresAt 0, now=1000 returns true and sets 1,801,000. Then now=2000 returns false, and
     * now=1,801,000 returns true.
     */
    fun extendExpiry(now: Long): Boolean {
        if (now >= expiresAt) {
            expiresAt = now + 1_800_000L
            return true
        }
        return false
    }

    fun setUsageCount(usage: Int) {
        this.usageCount.set(usage)
    }

    fun setPosition(position: Int) {
        this.position.set(position)
    }

    /** Gives the item [label], filed by [sortKeyFor], keeping its icon, flags, usage and position. */
    fun rename(label: String) = configure(item.id, label, label, getBadge(), flags, sortKeyFor(label), getUsageCount(), getPosition())

    /** The section an item labelled [label] is filed under: by default the one it has. */
    protected open fun sortKeyFor(label: String): SortKey = sortKey

    companion object {
        /**
         * The order is sortKey ascending, then higher usage first, higher position first, subtitle
         * ascending, and higher id first. For example, with equal keys and usage 5 versus 3, c = 3
         * - 5 = -2, so the usage-5 item comes first.
         */
        private val smartComparator = Comparator<ItemInfo> { lhs, rhs ->
            var c = lhs.sortKey.compareTo(rhs.sortKey)
            if (c != 0) return@Comparator c
            c = rhs.getUsageCount() - lhs.getUsageCount()
            if (c != 0) return@Comparator c
            c = rhs.getPosition() - lhs.getPosition()
            if (c != 0) return@Comparator c
            c = lhs.subtitle.compareTo(rhs.subtitle)
            if (c != 0) return@Comparator c
            rhs.item.id - lhs.item.id
        }

        /**
         * Same as the smart order but without the usage and position steps, so equal sections fall
         * back to subtitle, then to the higher id.
         */
        private val basicComparator = Comparator<ItemInfo> { lhs, rhs ->
            var c = lhs.sortKey.compareTo(rhs.sortKey)
            if (c != 0) return@Comparator c
            c = lhs.subtitle.compareTo(rhs.subtitle)
            if (c != 0) return@Comparator c
            rhs.item.id - lhs.item.id
        }

        /**
         * The preference is read on every call, and a missing key yields the smart order.
         */
        fun comparatorFor(appContext: AppContext): Comparator<ItemInfo> {
            return if (appContext.prefs.getBoolean("dralalio.launcher.key.SMART_SORT", true)) {
                smartComparator
            } else basicComparator
        }
    }
}

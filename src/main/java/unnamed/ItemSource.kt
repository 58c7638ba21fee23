package unnamed

import android.content.Context
import android.view.View
import dralalio.launcher.core.LauncherContext
import dralalio.launcher.scrollbar.Scrollbar
import dralalio.launcher.scrollbar.ScrollbarController
import dralalio.launcher.scrollbar.SectionType
import dralalio.launcher.widget.WidgetHolder

/**
 * One row of a launcher list: bound to a holder of its [type], it handles its clicks, its grid span
 * and its scrollbar section. [flags] is the row's flag set.
 */
open class ItemSource(val launcher: LauncherContext, open val type: Int, val flags: Long = 0) {
    val context: Context get() = launcher.context

    /** The label the fast scroller shows for this row. */
    open val scrollbar: Scrollbar? get() = null

    open val sectionType: SectionType get() = ScrollbarController.defaultType

    /** Transient rows are dropped when the scrollbar detaches. */
    open val isTransient: Boolean get() = false

    var labelsHidden = false
        private set

    /** Widget rows bind through [bindWidget], all others through [onBindViewHolderInternal]. */
    open fun bindViewHolder(holder: ItemAdapter.ItemHolder) {
        // The holder's class picks the path, so a WidgetHolder never reaches
        // onBindViewHolderInternal.
        if (holder is WidgetHolder) bindWidget(holder) else onBindViewHolderInternal(holder)
    }

    open fun onBindViewHolderInternal(holder: ItemAdapter.ItemHolder) {}

    open fun bindWidget(holder: ItemAdapter.ItemHolder) {}

    open fun onItemClick(holder: ItemAdapter.ItemHolder, view: View) {}

    open fun onItemLongClick(holder: ItemAdapter.ItemHolder, view: View): Boolean = false

    /**
     * The number of grid columns this row takes, 1 by default.
     */
    open fun getSpanCount(): Int = 1

    /** Moves the row into another scrollbar section; only rows with a changeable section take it. */
    open fun updateType(t: SectionType) {}

    /**
     * Only stores the flag; nothing here rebinds the row.
     */
    fun setLabelsHidden(hidden: Boolean) {
        labelsHidden = hidden
    }
}

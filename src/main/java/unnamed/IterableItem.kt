package unnamed

import android.graphics.drawable.Drawable
import android.view.View
import dralalio.launcher.core.LauncherContext
import dralalio.launcher.scrollbar.Scrollbar
import dralalio.launcher.scrollbar.ScrollbarController
import dralalio.launcher.scrollbar.SectionType
import dralalio.launcher.widget.WidgetHolder
import kotlinx.coroutines.Job

/**
 * The row of one item: its icon (loaded on first bind) and label; a click opens the item, a long
 * press reveals its details. Its scrollbar section starts as the default one and can be moved
 * ([updateType]).
 */
abstract class IterableItem(launcher: LauncherContext, type: Int, val info: ItemInfo) :
    ItemSource(launcher, type), PositionedSource {

    /**
     * Mutable so [updateType] can move the row; until then it stays in the default section.
     */
    override var sectionType: SectionType = ScrollbarController.defaultType

    /**
     * Looked up by the section's label on every read, so it follows [updateType]; it may be null
     * when no scrollbar answers to that label.
     */
    override val scrollbar: Scrollbar? get() = Scrollbar.of(sectionType.label)

    override fun updateType(t: SectionType) {
        sectionType = t
    }

    override fun getItem(): ItemInfo = info

    override fun getPosition() = info.getPosition()

    override fun onBindViewHolderInternal(holder: ItemAdapter.ItemHolder) {
        // The badge is set first, so a recycled holder never keeps the previous row's icon while
        // the full icon loads.
        holder.icon?.setImageDrawable(info.getBadge())
        // An icon not loaded yet is loaded once and shown if the holder still binds this row.
        if (!info.isPinned()) info.setImageAsync(object : ImageCallback {
            override fun onLoaded(icon: Drawable?) {
                // The holder may be rebound to another row before the load ends; the identity
                // check keeps a late icon off that row.
                if (holder.source === this@IterableItem) holder.icon?.setImageDrawable(icon)
            }

            // The job is not kept, so a rebind does not cancel the load; the check above discards
            // its result instead.
            override fun setJob(job: Job) {}
        })
        holder.label?.text = info.getLabel()
        // GONE, not INVISIBLE, so a hidden label takes no space in the row.
        holder.label?.visibility = if (labelsHidden) View.GONE else View.VISIBLE
    }

    override fun onItemClick(holder: ItemAdapter.ItemHolder, view: View) {
        info.open(launcher, view, this)
    }

    override fun onItemLongClick(holder: ItemAdapter.ItemHolder, view: View): Boolean {
        launcher.detailsController.startRevealAt(view, this, info)
        return true
    }
}

/** The all-apps row of one stored item. */
class ItemEntryHolder(launcher: LauncherContext, type: Int, info: ItemInfo) : IterableItem(launcher, type, info)

/**
 * The home row of one provider item, placed by its model: a widget entry shows its app widget. A
 * long press on a media suggestion edits the media row.
 */
class HomeInfoHsi(launcher: LauncherContext, private val model: ItemViewModel) :
    IterableItem(launcher, if (model.info is FolderEntry) 18 else 1, model.info) {
    /**
     * Slot and rank come from the model, so the home list orders this row by slot, then rank, as
     * its model is placed.
     */
    override fun getSlot() = model.slot

    override fun getRank() = model.rank

    /**
     * Both casts throw ClassCastException unless the holder is a WidgetHolder and the item a
     * FolderEntry, as for the type-18 rows.
     */
    override fun bindWidget(holder: ItemAdapter.ItemHolder) = (holder as WidgetHolder).setWidget(info as FolderEntry)

    override fun onItemLongClick(holder: ItemAdapter.ItemHolder, view: View): Boolean {
        // Any other model keeps the details reveal of [IterableItem].
        if (model !is MediaSuggestionViewModel) return super.onItemLongClick(holder, view)
        ItemRowDialog.show(view, MediaSuggestionRow(launcher))
        return true
    }
}

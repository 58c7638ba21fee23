package unnamed

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import dralalio.launcher.R
import dralalio.launcher.core.LauncherContext
import dralalio.launcher.widget.WidgetHolder
import dralalio.launcher.widget.WidgetPreviewView

/**
 * Shows the rows of the attached controller ([currentHost]) in a RecyclerView and forwards the
 * controller's row changes to it.
 */
class ItemAdapter(private val launcher: LauncherContext) : RecyclerView.Adapter<ItemAdapter.ItemHolder>(), AdapterNotifier {
    var currentHost: BaseItemController? = null
        private set
    private var recyclerView: RecyclerView? = null
    /**
     * Read live from the host, so every count and bind sees the host's current list.
     */
    private val items: List<ItemSource> get() = currentHost?.items ?: emptyList()

    /** Shows [host]'s rows; the scrollbar leaves the previous host and comes to this one, with its sections. */
    fun attach(host: BaseItemController) {
        val scrollbar = launcher.scrollbarController
        currentHost?.let {
            // The old host leaves the scrollbar and loses isAttached before the new one takes
            // over, so at most one host is attached.
            scrollbar.applyAttachment(it, false, 0)
            it.isAttached = false
        }
        currentHost = host
        host.isAttached = true
        // Notify only after the switch, because items now reads the new host's list.
        notifyDataSetChanged()
        scrollbar.applyAttachment(host, true, 0)
        // A host that is not a screen, or a screen with no section yet, gets an empty section.
        scrollbar.setCurrentSection((host as? BaseScreen)?.section ?: ListSection(emptyList(), null), false)
        // Runs last, once the rows and the section are in place.
        scrollbar.consumePendingScroll(host)
    }

    fun scrollToPosition(position: Int) {
        // Ignored while the adapter is not in a RecyclerView.
        recyclerView?.scrollToPosition(position)
    }

    /** True while [screen] is shown with its header row. */
    fun isHeaderVisible(screen: BaseScreen) = currentHost === screen && screen.hasHeader()

    /** Rebinds the row at [position] after its size or visibility changed. */
    fun updateVisibility(position: Int) = notifyItemChanged(position)

    /** Position of the row showing [item], or -1. */
    fun indexOf(item: ItemInfo): Int = items.indexOfFirst { it is PositionedSource && it.item == item }

    override fun getItemCount() = items.size

    /**
     * The row type is the view type; onCreateViewHolder maps it back to a layout.
     */
    override fun getItemViewType(position: Int) = items[position].type

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ItemHolder {
        val inflater = LayoutInflater.from(parent.context)
        // Types 2, 6, 20 and 18 have their own layouts; 17 and every other type use row_item.
        if (viewType == 2) return ClockWeatherHolder(inflater.inflate(R.layout.row_clock, parent, false))
        if (viewType == 6) return ItemHolder(inflater.inflate(R.layout.notification_collapsed, parent, false))
        if (viewType == 20) return ItemHolder(inflater.inflate(R.layout.notification_expanded, parent, false))
        // Widgets get a bare full-width frame for WidgetHolder to fill.
        if (viewType == 18) return WidgetHolder(FrameLayout(parent.context).apply {
            layoutParams = RecyclerView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT)
        }, launcher)
        val view = inflater.inflate(R.layout.row_item, parent, false)
        return when (viewType) {
            17 -> WidgetPreviewView(view)
            else -> ItemHolder(view)
        }
    }

    override fun onBindViewHolder(holder: ItemHolder, position: Int) {
        val source = items[position]
        // Set before binding, so clicks reach the row now shown in this holder.
        holder.source = source
        source.bindViewHolder(holder)
    }

    override fun onAttachedToRecyclerView(recyclerView: RecyclerView) {
        this.recyclerView = recyclerView
    }

    override fun onDetachedFromRecyclerView(recyclerView: RecyclerView) {
        this.recyclerView = null
    }

    override fun onInserted(position: Int) = notifyItemInserted(position)

    override fun onRemoved(position: Int) = notifyItemRemoved(position)

    override fun onChanged(position: Int) = notifyItemChanged(position)

    override fun onChangedPayload(position: Int, payload: Int) = notifyItemChanged(position, payload)

    /** A row's views; clicks and long presses go to the row bound to it. */
    open class ItemHolder(view: View) : RecyclerView.ViewHolder(view) {
        var source: ItemSource? = null
        val icon: ImageView? = view.findViewById(R.id.icon)
        val label: TextView? = view.findViewById(R.id.label)
        val sublabel: TextView? = view.findViewById(R.id.sublabel)

        init {
            view.setOnClickListener { onClick(it) }
            // Returns false when no row is bound, so the press is not consumed.
            view.setOnLongClickListener { source?.onItemLongClick(this, it) ?: false }
        }

        protected fun onClick(view: View) {
            source?.onItemClick(this, view)
        }
    }

    /** A row with swipe actions: its content moves with the finger over a background that fades in. */
    interface SwipeableHolder {
        fun hasLeftAction(): Boolean

        fun hasRightAction(): Boolean

        fun contentView(): View

        fun backgroundView(): View?
    }
}

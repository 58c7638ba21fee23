package dralalio.launcher.details

import android.view.LayoutInflater
import android.view.ViewGroup
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import dralalio.launcher.R
import dralalio.launcher.core.LauncherContext

/**
 * The list of the details popup: one row per action on the revealed item, each fading in after the
 * one before within the reveal's duration. A tap hands the row's code to the reveal's helper.
 */
class RevealAnimator(
    launcher: LauncherContext,
    private val reveal: DetailsController.PendingReveal
) : RecyclerView.Adapter<RevealAnimator.RowHolder>() {
    /**
     * Read once, in ACTIONS order, so labels[i] belongs to ACTIONS[i].
     */
    private val labels = ACTIONS.map { launcher.resources.getText(it.first) }

    class RowHolder(view: TextView) : RecyclerView.ViewHolder(view)

    override fun getItemCount() = ACTIONS.size

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int) = RowHolder(
        LayoutInflater.from(parent.context)
            .inflate(android.R.layout.simple_list_item_1, parent, false) as TextView
    )

    override fun onBindViewHolder(holder: RowHolder, position: Int) {
        val row = holder.itemView as TextView
        row.text = labels[position]
        row.setOnClickListener { reveal.helper.value = ACTIONS[position].second }
        // Hidden again at each bind, so a recycled row fades in rather than showing at once.
        row.alpha = 0f
        // Start delays spread over the duration: with 300 ms and 2 rows, row 0 starts at once and
        // row 1 after 150 ms.
        row.animate().alpha(1f).setDuration(reveal.duration)
            .setStartDelay(position * reveal.duration / ACTIONS.size)
    }

    private companion object {
        /** Each row's label and its code: 23 renames the item, 24 opens the item's own dialog. */
        val ACTIONS = listOf(R.string.details_rename to 23, R.string.details_open to 24)
    }
}

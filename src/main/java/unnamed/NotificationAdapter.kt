/*
 * Holds the view holders for notification rows. Each holder looks up its views by id once, when it
 * is built. The expanded holder extends the collapsed one, so code that fills the collapsed fields
 * works on both kinds of row. Any view declared non-null here makes construction throw if its
 * layout lacks that id.
 */
package unnamed

import android.view.View
import android.widget.ImageView
import android.widget.TextView
import androidx.appcompat.widget.AppCompatTextView
import androidx.recyclerview.widget.RecyclerView
import com.google.android.material.chip.ChipGroup
import dralalio.launcher.R

/** The view holders of notification rows; NotificationEntry binds them. */
class NotificationAdapter {
    /** A collapsed row, from layout notification_collapsed. */
    open class CollapsedViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        val headerView: TextView = itemView.findViewById(R.id.notification_header)
        val titleView: TextView = itemView.findViewById(R.id.notification_title)
        /**
         * Typed as AppCompatTextView, so the collapsed layout must use that class for this id, or
         * the cast fails.
         */
        val textView: AppCompatTextView = itemView.findViewById(R.id.notification_text)
        val timeView: TextView = itemView.findViewById(R.id.notification_time)
        val timeDivider: View = itemView.findViewById(R.id.notification_time_divider)
    }

    /** An expanded card, from layout notification_expanded; it holds a collapsed row's views too. */
    class ExpandedViewHolder(itemView: View) : CollapsedViewHolder(itemView) {
        val chipGroup: ChipGroup = itemView.findViewById(R.id.notification_chips)
        /**
         * This is the only optional view, so callers must check it for null before using it.
         */
        val largeIconView: ImageView? = itemView.findViewById(R.id.notification_large_icon)
        val pictureView: ImageView = itemView.findViewById(R.id.notification_picture)
        val smallIconView: ImageView = itemView.findViewById(R.id.notification_small_icon)
        val subTextView: TextView = itemView.findViewById(R.id.notification_sub_text)
        val subTextDivider: View = itemView.findViewById(R.id.notification_sub_text_divider)
    }
}

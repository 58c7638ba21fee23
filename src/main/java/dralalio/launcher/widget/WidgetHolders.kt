package dralalio.launcher.widget

import android.graphics.drawable.Drawable
import android.view.View
import kotlinx.coroutines.Job
import unnamed.FolderEntry
import unnamed.ItemAdapter

/** A widget picker row: the app's label and widget count, with the primary widget's preview. */
class WidgetPreviewView(view: View) : ItemAdapter.ItemHolder(view) {
    private var loading: Job? = null

    fun imageView(): View = icon!!

    /** Cancels the preview load still running for an earlier bind. */
    fun stopLoading() {
        loading?.cancel()
        loading = null
    }

    fun bindPreview(job: Job) {
        loading = job
    }

    fun bind(label: CharSequence, quantity: CharSequence, preview: Drawable?, icon: Drawable) {
        this.label?.text = label
        this.label?.setCompoundDrawablesRelativeWithIntrinsicBounds(icon, null, null, null)
        sublabel?.text = quantity
        this.icon?.setImageDrawable(preview ?: icon)
    }
}

/** The row of a widget waiting to be placed on the home screen. */
class WidgetHolder(view: View) : ItemAdapter.ItemHolder(view) {
    fun setWidget(widget: FolderEntry) {
        icon?.setImageDrawable(widget.getBadge())
        label?.text = widget.getLabel()
    }
}

package dralalio.launcher.widget

import android.appwidget.AppWidgetManager
import android.graphics.drawable.Drawable
import android.view.View
import android.view.ViewGroup
import dralalio.launcher.core.LauncherContext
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

/**
 * The row of an app widget on the home screen: the launcher's widget host makes the view of the
 * entry's widget id, as tall as the layout calculator makes the widget's minimum height.
 */
class WidgetHolder(view: ViewGroup, private val launcher: LauncherContext) : ItemAdapter.ItemHolder(view) {
    fun setWidget(widget: FolderEntry) {
        val id = widget.item.id
        val info = AppWidgetManager.getInstance(itemView.context).getAppWidgetInfo(id)
        val layout = launcher.layoutCalculator
        val height = layout.computeWidgetHeight(info?.let { layout.computeWidgetSize(it).y } ?: 0)
        (itemView as ViewGroup).run {
            removeAllViews()
            addView(launcher.host().createView(context, id, info), ViewGroup.LayoutParams.MATCH_PARENT, height)
        }
    }
}

package unnamed

import android.appwidget.AppWidgetProviderInfo
import android.content.Context
import android.text.TextPaint
import android.text.TextUtils
import android.view.View
import android.widget.ArrayAdapter
import androidx.appcompat.app.AlertDialog
import dralalio.launcher.R
import dralalio.launcher.core.LauncherContext
import dralalio.launcher.widget.WidgetLauncher

/** Sizes of the widget picker's rows, in px: title width and the preview's height range. */
class ItemData(private val context: Context) {
    val packageManager = context.packageManager

    /**
     * Read from resources on each call, so a configuration change is picked up.
     */
    fun titleWidth() = context.resources.getDimensionPixelSize(R.dimen.widget_title_width)

    fun minPreviewHeight() = context.resources.getDimensionPixelSize(R.dimen.widget_preview_min_height)

    fun maxPreviewHeight() = context.resources.getDimensionPixelSize(R.dimen.widget_preview_max_height)
}

object Labels {
    /**
     * One shared paint at the default text size, so [fit] measures at that size, not at the row's.
     */
    private val paint = TextPaint(TextPaint.ANTI_ALIAS_FLAG)

    /** The label, ellipsized at its end to fit [width] px. */
    fun fit(width: Int, label: CharSequence): String =
        TextUtils.ellipsize(label, paint, width.toFloat(), TextUtils.TruncateAt.END).toString()
}

/** The labels of an app's widgets; [start] adds the chosen one. */
class WidgetListAdapter(private val launcher: LauncherContext, private val widgets: List<AppWidgetProviderInfo>) :
    ArrayAdapter<CharSequence>(launcher.context, android.R.layout.simple_list_item_1,
        widgets.map { it.loadLabel(launcher.context.packageManager) }) {

    // [position] indexes [widgets] in the same order as the labels mapped in the constructor.
    fun start(position: Int) = WidgetLauncher.startWidget(launcher.host(), widgets[position])
}

/**
 * A tap on a row starts that widget; the dialog takes the anchor's context.
 */
object WidgetListDialog {
    /** Lists the adapter's widgets in a dialog over [anchor]'s window. */
    fun show(anchor: View, adapter: WidgetListAdapter): AlertDialog =
        AlertDialog.Builder(anchor.context).setAdapter(adapter) { _, which -> adapter.start(which) }.show()
}

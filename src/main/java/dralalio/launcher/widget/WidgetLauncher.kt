package dralalio.launcher.widget

import android.app.Activity
import android.appwidget.AppWidgetHost
import android.appwidget.AppWidgetManager
import android.appwidget.AppWidgetProviderInfo
import android.content.Intent
import dralalio.launcher.core.LauncherContext
import dralalio.launcher.core.SaveData
import unnamed.FolderEntry

/** The launcher's host of app widgets; [pending] is the widget whose bind was asked for last, under its id. */
class LauncherWidgetHost(val launcher: LauncherContext) : AppWidgetHost(launcher.context, 1024) {
    var pending: Pair<Int, AppWidgetProviderInfo>? = null
}

object WidgetLauncher {
    const val REQUEST_BIND = 1

    /**
     * Gives the widget a new id of [host] and asks the user to allow binding it there; the home
     * screen's activity gets the answer.
     */
    fun startWidget(host: LauncherWidgetHost, info: AppWidgetProviderInfo): Int {
        val id = host.allocateAppWidgetId()
        host.pending = id to info
        val intent = Intent(AppWidgetManager.ACTION_APPWIDGET_BIND)
            .putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, id)
            .putExtra(AppWidgetManager.EXTRA_APPWIDGET_PROVIDER, info.provider)
        (host.launcher.popupAnchor.context as Activity).startActivityForResult(intent, REQUEST_BIND)
        return id
    }

    /** The widget entry of a granted bind, labelled as its provider and swipeable; null when none was asked for. */
    fun takeBound(host: LauncherWidgetHost): FolderEntry? = host.pending?.let { (id, info) ->
        host.pending = null
        FolderEntry(host.launcher.appContext, SaveData.FolderSpec(id, info.loadLabel(host.launcher.context.packageManager), flags = 3))
    }
}

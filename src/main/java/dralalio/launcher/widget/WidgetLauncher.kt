package dralalio.launcher.widget

import android.appwidget.AppWidgetHost
import android.appwidget.AppWidgetManager
import android.appwidget.AppWidgetProviderInfo
import android.content.Context
import android.content.Intent
import dralalio.launcher.util.Utils

/** The launcher's host of app widgets. */
class LauncherWidgetHost(val context: Context) : AppWidgetHost(context, 1024)

object WidgetLauncher {
    /** Gives the widget a new id of [host] and asks the user to allow binding it there. */
    fun startWidget(host: LauncherWidgetHost, info: AppWidgetProviderInfo): Int {
        val id = host.allocateAppWidgetId()
        val intent = Intent(AppWidgetManager.ACTION_APPWIDGET_BIND)
            .putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, id)
            .putExtra(AppWidgetManager.EXTRA_APPWIDGET_PROVIDER, info.provider)
        Utils.startActivity(host.context, intent, null, null)
        return id
    }
}

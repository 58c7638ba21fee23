package unnamed

import android.appwidget.AppWidgetManager
import android.appwidget.AppWidgetProviderInfo
import android.content.ComponentName
import android.content.pm.ActivityInfo
import android.widget.FrameLayout
import androidx.appcompat.app.AlertDialog
import dralalio.launcher.R
import dralalio.launcher.core.LauncherApplication
import dralalio.launcher.ui.HomeActivity
import dralalio.launcher.widget.WidgetPreviewView
import org.junit.Assert.*
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog

@RunWith(RobolectricTestRunner::class)
class WidgetPrimaryPreviewTest {
    private val app = RuntimeEnvironment.getApplication() as LauncherApplication
    private val launcher = app.launcher

    private fun widget(name: String, width: Int, height: Int) = AppWidgetProviderInfo().apply {
        provider = ComponentName(app, name)
        minWidth = width
        minHeight = height
        providerInfo = ActivityInfo().also { it.nonLocalizedLabel = name; it.applicationInfo = app.applicationInfo }
    }

    private fun bind(vararg widgets: AppWidgetProviderInfo) = WidgetPrimaryPreview(launcher, ItemData(app), app.applicationInfo, widgets.toList()).let {
        val holder = launcher.itemAdapter.onCreateViewHolder(FrameLayout(app), 17) as WidgetPreviewView
        it.bindViewHolder(holder)
        idleUntil { !holder.sublabel!!.text.isNullOrEmpty() }
        it to holder
    }

    private fun started() = shadowOf(app).nextStartedActivity.getParcelableExtra<ComponentName>(AppWidgetManager.EXTRA_APPWIDGET_PROVIDER)!!.className

    @Test
    fun bindsClampedPreviewsAndStartsOrListsWidgets() {
        Robolectric.buildActivity(HomeActivity::class.java).setup()
        val dimen = { id: Int -> app.resources.getDimensionPixelSize(id) }
        val (tall, holder) = bind(widget("Small", 40, 40), widget("Tall", 100, 400))
        assertEquals(dimen(R.dimen.widget_preview_max_height), holder.imageView().layoutParams.height)
        assertEquals(listOf(app.applicationInfo.loadLabel(app.packageManager), "2 widgets"),
            listOf(holder.label!!.text.toString(), holder.sublabel!!.text.toString()))
        val (flat, flatHolder) = bind(widget("Flat", 400, 40))
        assertEquals(dimen(R.dimen.widget_preview_min_height), flatHolder.imageView().layoutParams.height)

        flat.onItemClick(flatHolder, flatHolder.itemView)
        assertEquals("Flat", started())
        tall.onItemClick(holder, holder.itemView)
        val list = (ShadowDialog.getLatestDialog() as AlertDialog).listView!!
        assertEquals(listOf("Tall", "Small"), (0 until list.adapter.count).map { list.adapter.getItem(it).toString() })
        list.performItemClick(null, 1, 1)
        assertEquals("Small", started())
    }
}

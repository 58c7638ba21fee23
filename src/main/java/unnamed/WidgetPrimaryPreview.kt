/*
 * Shows one app's widget providers as a single list item. The widgets are sorted largest minimum
 * area first, and that first widget sets the preview's size and image. Binding sizes the image
 * view at once, then loads the label, count text and drawables on the IO dispatcher. The result
 * reaches the holder only through a weak reference, and only while the coroutine is still active.
 * A click starts the widget directly when there is only one, and otherwise opens a list dialog
 * with all of them.
 */
package unnamed

import android.appwidget.AppWidgetProviderInfo
import android.content.pm.ApplicationInfo
import android.graphics.drawable.Drawable
import android.view.View
import dralalio.launcher.R
import dralalio.launcher.core.LauncherContext
import dralalio.launcher.scrollbar.Scrollbar
import dralalio.launcher.util.ErrorReporter
import dralalio.launcher.util.ViewSizes
import dralalio.launcher.widget.WidgetLauncher
import dralalio.launcher.widget.WidgetPreviewView
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.isActive
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import unnamed.ItemAdapter.ItemHolder as ItemViewHolder
import java.lang.ref.WeakReference
import java.util.Comparator
import kotlin.math.max
import kotlin.math.min

internal class WidgetPrimaryPreview(
	launcherContext: LauncherContext,
	private val item: ItemData,
	private val appInfo: ApplicationInfo,
	widgets: List<AppWidgetProviderInfo>,
) : ItemSource(launcherContext, 17) {

	private val label: CharSequence = appInfo.loadLabel(item.packageManager)
	private val actualTitle: String = Labels.fit(item.titleWidth(), label)

	private val titleScrollbar = Scrollbar.of(actualTitle)
	private val widgets = widgets.sortedWith(WidgetAreaComparator)

	/**
	 * Needs a non-empty widget list, since first() throws NoSuchElementException on an empty one.
	 */
	private val primaryWidget = this.widgets.first()

	val title: String
		get() = actualTitle

	override val scrollbar: Scrollbar?
		get() = titleScrollbar

	override fun onBindViewHolderInternal(holder: ItemViewHolder) {
		require(holder is WidgetPreviewView)

		val density = launcher.layoutCalculator.density
		val height = primaryWidget.minHeight.toFloat() * density
		// Height over width, with the width floored at 1 so a zero minWidth cannot divide by zero.
		val aspectRatio = height / max(primaryWidget.minWidth.toFloat() * density, 1.0f)

		val imageView = holder.imageView()
		val minHeight = item.minPreviewHeight()
		// With minHeight 100, minWidth 50 and density 2: height 200, aspect 2, preferred 200 ×
		// 0.25 × 2 = 100, which is then clamped into [min, max].
		val preferredHeight = (height * 0.25 * max(1.0f, aspectRatio)).toInt()
		val maxHeight = item.maxPreviewHeight()
		// Checked first so that the clamp below can rely on min ≤ max.
		if (maxHeight < minHeight) {
			throw ArithmeticException("max ($maxHeight) < min ($minHeight)")
		}
		// Clamp the preview height into the item's allowed range
		ViewSizes.setHeight(imageView, maxHeight.let { upper -> max(minHeight, min(preferredHeight, upper)) })

		// The coroutine keeps only a weak reference, so a pending load does not hold on to the
		// holder.
		val holderRef = WeakReference(holder)
		holder.stopLoading()
		holder.bindPreview(
			launcher.launch {
				val data = withContext(Dispatchers.IO) {
					loadPreviewData()
				}
				// A cancelled load skips binding.
				if (isActive) {
					holderRef.get()
						?.bind(data.label, data.quantityText, data.preview, data.icon)
				}
			}
		)
	}

	/**
	 * Runs off the main thread. Falls back to the widget icon when there is no preview image. On
	 * any exception it reports the error and leaves the preview null, while the app icon is still
	 * loaded.
	 */
	private fun loadPreviewData(): PreviewData {
		val quantityString = context.resources.getQuantityString(R.plurals.widgets_amount, widgets.size, widgets.size)

		var drawable: Drawable?
		try {
			drawable = primaryWidget.loadPreviewImage(context, 0)
			if (drawable == null) {
				drawable = primaryWidget.loadIcon(context, 0)
			}
		} catch (e: Exception) {
			ErrorReporter.report(e)
			drawable = null
		}
		return PreviewData(label, quantityString, drawable, appInfo.loadIcon(item.packageManager))
	}

	override fun onItemClick(holder: ItemViewHolder, view: View) {
		if (widgets.size == 1) {
			WidgetLauncher.startWidget(
				launcher.host(),
				primaryWidget
			)
		} else {
			WidgetListDialog.show(
				launcher.popupAnchor,
				WidgetListAdapter(launcher, widgets)
			)
		}
	}

	// Sorts widgets by minimum area, largest first
	private object WidgetAreaComparator : Comparator<AppWidgetProviderInfo> {
		override fun compare(o1: AppWidgetProviderInfo, o2: AppWidgetProviderInfo): Int {
			val widgetArea = { widget: AppWidgetProviderInfo ->
				widget.minWidth * widget.minHeight
			}
			// Areas 20000 and 10000 give 10000 − 20000 = −10000, so the larger one sorts first.
			return widgetArea(o2) - widgetArea(o1)
		}
	}

	/**
	 * Carries the values loaded on the IO dispatcher back to the coroutine that binds them.
	 */
	private class PreviewData(
		val label: CharSequence,
		val quantityText: CharSequence,
		val preview: Drawable?,
		val icon: Drawable,
	)
}

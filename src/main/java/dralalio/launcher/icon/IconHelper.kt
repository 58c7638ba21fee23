package dralalio.launcher.icon

import android.widget.ImageView
import dralalio.launcher.core.AppContext

/** Shows launcher icons in image views. */
class IconHelper(private val appContext: AppContext) {
    /** Sizes [view] for a launcher icon, at the launcher's icon size, with the icon scaled to fit. */
    fun loadIcon(view: ImageView) {
        val size = appContext.getSize().width
        // Changes the view's present layout params, so the view must already have them, as after
        // inflation.
        view.layoutParams = view.layoutParams.apply {
            width = size
            height = size
        }
        view.scaleType = ImageView.ScaleType.FIT_CENTER
    }
}

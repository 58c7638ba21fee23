/*
 * Extends the base pack with a map from components to drawable names, plus the layering settings
 * that IconComposer reads.
 */
package dralalio.launcher.icon

import android.content.ComponentName
import android.content.Context
import android.content.res.Resources
import android.graphics.drawable.Drawable
import dralalio.launcher.core.AppContext

class IconPack(
    context: Context,
    resources: Resources,
    packageName: String,
    private val componentIcons: Map<String, String>,
    val backName: String?,
    val frontName: String?,
    val maskName: String?,
    val scale: Float
) : BaseIconPack(context, resources, packageName) {

    private var renderer: IconComposer? = null

    fun getDrawableFor(component: ComponentName): Drawable? {
        // Keys use the ComponentName's toString form, and a component with no entry gets null.
        val iconKey = componentIcons[component.toString()]
        return if (iconKey != null) {
            loadDrawable(iconKey)
        } else {
            null
        }
    }

    /**
     * Synchronized so only one composer is ever built, and later calls return it even when given a
     * different appContext.
     */
    @Synchronized
    fun getRenderer(appContext: AppContext): IconComposer {
        return renderer ?: IconComposer(this, appContext).also { renderer = it }
    }
}

package unnamed

import android.content.Intent
import android.graphics.Rect
import android.graphics.drawable.Drawable
import android.net.Uri
import android.os.Bundle
import android.provider.Settings
import android.view.View
import dralalio.launcher.core.AppContext
import dralalio.launcher.core.LauncherContext
import dralalio.launcher.core.SaveData
import dralalio.launcher.savesystem.sql.SqlChange
import dralalio.launcher.scrollbar.SectionType
import dralalio.launcher.util.ComponentKey
import dralalio.launcher.util.Utils

/** An app's launcher activity as a launcher item, filed under the first letter of its label. */
class AppSlot(appContext: AppContext, spec: SaveData.SlotSpec) : ItemInfo(
    appContext,
    ComponentKey(spec.component.packageName, appContext.getUser().getUserHandle()),
    SqlChange(spec.index, 0)
) {
    /**
     * Built from the saved component, so the icon lookup and the info page can always read a
     * non-null component.
     */
    val intent: Intent = Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER).setComponent(spec.component)

    /** False once the app is gone; the index keeps inactive slots but does not list them. */
    var isActive = true

    init {
        // The label is passed twice and also picks the scrollbar section through sortKeyFor.
        configure(spec.index, spec.label, spec.label, null, spec.flags, sortKeyFor(spec.label), spec.usageCount, spec.position)
    }

    /** The scrollbar section is the label's first letter, upper-cased, so a renamed app moves with it. */
    override fun sortKeyFor(label: String) = SectionType.create(3, label.take(1).uppercase())

    /** The applied icon pack's drawable for the app, else the app's icon composed with the pack's layers. */
    override fun getIcon(): Drawable? {
        // Without an applied pack, the system activity icon is used as it is.
        val pack = getAppContext().getIconPack() ?: return activityIcon(getContext(), intent)
        // A pack with no drawable of its own for this component still styles the system icon.
        return pack.getDrawableFor(intent.component!!) ?: pack.getRenderer(getAppContext()).compose(activityIcon(getContext(), intent))
    }

    override fun isSelectable() = true

    override fun open(context: LauncherContext, source: View?, anchor: ItemSource?, bundle: Bundle?) {
        // The source view and the bundle are ignored; only the anchor reaches openWith.
        openWith(context, anchor)
    }

    /** Opens the app's system info page from [pos]. */
    override fun onBoundsChanged(context: LauncherContext, pos: Rect, bundle: Bundle) {
        // Settings expects a package: URI naming the app, so only the component's package is used.
        val info = Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS,
            Uri.fromParts("package", intent.component!!.packageName, null))
        Utils.startActivity(context.context, info, pos, bundle)
    }
}

/** The icon of the activity [intent] starts, or the default activity icon when none resolves. */
internal fun activityIcon(context: android.content.Context, intent: Intent): Drawable = try {
    // getActivityIcon throws NameNotFoundException when the intent resolves to no activity.
    context.packageManager.getActivityIcon(intent)
} catch (e: android.content.pm.PackageManager.NameNotFoundException) {
    context.packageManager.defaultActivityIcon
}

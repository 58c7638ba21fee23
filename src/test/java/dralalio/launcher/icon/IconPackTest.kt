/*
 * Checks that an icon pack, once installed and applied through ApplyIconPackActivity, becomes the
 * pack the launcher uses, and that its XML is read into categories and layered icons.
 * applyIconPack registers a package in Robolectric's package manager and gives it a Resources
 * object. That object serves the given name-to-text pairs as XML and resolves every other name to
 * the launcher's own drawables. It then drives the apply screen through apply() and returns the
 * pack the launcher's app context now holds. The tests read that pack's categories and renderer,
 * and check the icons bound in the all-apps list.
 */
package dralalio.launcher.icon

import android.app.Activity
import android.content.Intent
import android.content.pm.ApplicationInfo
import android.content.pm.PackageInfo
import android.content.res.Resources
import android.graphics.Rect
import android.graphics.drawable.ColorDrawable
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.TextView
import dralalio.launcher.R
import dralalio.launcher.core.LauncherApplication
import javax.xml.parsers.DocumentBuilderFactory
import org.junit.Assert.*
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.android.XmlResourceParserImpl
import org.robolectric.shadows.ShadowPackageManager
import unnamed.IterableItem
import unnamed.idleUntil
import unnamed.installApp
import unnamed.startLauncher

private val icons = "drawable" to """<resources><item drawable="ic_google"/><category/><item drawable="none"/>
    <item drawable="@drawable/ic_outline_search_24dp"/><item drawable="ic_outline_settings_24dp"/></resources>"""
/**
 * Both the back and the upon layers use ic_google. The mask uses the settings icon and the scale
 * is 0.5. The component item maps mail/mail.Main straight to ic_google.
 */
private val layers = "appfilter" to """<resources><iconback img1="ic_google"/><iconupon img1="ic_google"/><scale factor="0.5"/>
    <iconmask img1="ic_outline_settings_24dp"/><item component="ComponentInfo{mail/mail.Main}" drawable="ic_google"/></resources>"""

/** Applies [pack] on its screen; gives the label and icon the screen showed. */
private fun apply(pack: String): Pair<String, Any?> {
    // setup() takes the screen through create, start and resume, with the package name passed as
    // the extra.
    val screen = Robolectric.buildActivity(ApplyIconPackActivity::class.java, Intent().putExtra("packageName", pack)).setup().get()
    val icon = screen.findViewById<ImageView>(R.id.icon_image_view)
    val label = screen.findViewById<TextView>(R.id.content_text_view)
    val positive = screen.findViewById<TextView>(R.id.button_positive)
    // Waits for both the confirm listener and the preview icon before clicking, so the click and
    // the returned icon see the loaded state.
    idleUntil { positive.hasOnClickListeners() && icon.drawable != null }
    positive.performClick()
    // Confirming must finish the screen with RESULT_OK.
    assertEquals(Activity.RESULT_OK, shadowOf(screen).resultCode)
    assertTrue(screen.isFinishing)
    // applyIconPack expects the label to equal the package name.
    return label.text.toString() to icon.drawable
}

/** Installs the pack [pkg] of the launcher's drawables and [xml] (name to text), applies it; gives the pack used. */
internal fun applyIconPack(pkg: String, vararg xml: Pair<String, String> = arrayOf(icons, layers)): IconPack {
    val app = RuntimeEnvironment.getApplication() as LauncherApplication
    // The package has an empty ApplicationInfo and no resources of its own, so the Resources
    // registered next are the only source of its files.
    shadowOf(app.packageManager).installPackage(PackageInfo().apply { packageName = pkg; applicationInfo = ApplicationInfo() })
    // XML ids are 1-based positions in xml, and 0 means not found. With the defaults, "drawable"
    // gives 1, "appfilter" gives 2 and any other name gives 0. Other lookups ignore the requested
    // type and package and search the launcher's drawables. For example, "ic_google" resolves to
    // R.drawable.ic_google.
    ShadowPackageManager.resources[pkg] = object : Resources(app.assets, app.resources.displayMetrics, app.resources.configuration) {
        override fun getIdentifier(name: String, type: String, p: String) =
            if (type == "xml") xml.indexOfFirst { it.first == name } + 1 else super.getIdentifier(name, "drawable", app.packageName)

        // Parses the text stored at id - 1 into a DOM and hands it back as a Robolectric XML
        // parser for the pack.
        override fun getXml(id: Int) = XmlResourceParserImpl(DocumentBuilderFactory.newInstance().newDocumentBuilder()
            .parse(xml[id - 1].second.byteInputStream()), java.nio.file.Paths.get("x.xml"), pkg, pkg, null)
    }
    // A failed apply stops here, before the pack is read back.
    apply(pkg).let { assertEquals(pkg, it.first); assertNotNull(it.second) }
    // The !! makes the test fail if the launcher holds no pack after applying.
    return app.launcher.appContext.getIconPack()!!
}

@RunWith(RobolectricTestRunner::class)
class IconPackTest {
    @Test
    fun theAppliedPackGivesTheAppIcons() {
        installApp("mail", "Mail")
        applyIconPack("com.example.pack")
        val all = startLauncher().allAppsScreen
        // Binds the app rows (Launcher, Mail); gives the resource of each icon, 0 if composed.
        val icons = {
            val rows = all.items.filterIsInstance<IterableItem>()
            all.container().run { attach(all); rows.forEach { onBindViewHolder(onCreateViewHolder(FrameLayout(all.context()), 0), all.items.indexOf(it)) } }
            idleUntil { rows.all { it.info.isPinned() } }
            rows.map { it.info.getBadge().let { d -> if (d is BitmapIconDrawable) 0 else shadowOf(d).createdFromResId } }
        }
        // The Launcher row has no component item, so it is composed from the pack's layers and
        // reads as 0. The Mail row matches the component item and uses ic_google directly.
        assertEquals(listOf(0, R.drawable.ic_google), icons())

        // Without a package, or with one not installed, the screen closes cancelled.
        for (extra in listOf(Intent(), Intent().putExtra("packageName", "com.example.unknown"))) {
            val none = Robolectric.buildActivity(ApplyIconPackActivity::class.java, extra).setup().get()
            assertEquals(Activity.RESULT_CANCELED, shadowOf(none).resultCode)
            assertTrue(none.isFinishing)
        }
    }

    @Test
    fun categoriesAndComposition() {
        val pack = applyIconPack("com.example.pack")
        // "All" first; the icon before any category only there; names and @type/name resolve; untitled category kept.
        val inCategory = listOf(R.drawable.ic_outline_search_24dp, R.drawable.ic_outline_settings_24dp)
        // "none" resolves to no drawable, so neither list contains it.
        assertEquals(listOf(listOf(R.drawable.ic_google) + inCategory, inCategory), pack.getCategories().map { l -> l.items.map { it.resId } })

        val appContext = (RuntimeEnvironment.getApplication() as LauncherApplication).launcher.appContext
        val size = appContext.getSize().width
        // With a scale of 0.5, the icon covers the middle half of the canvas, from q to 3q. For
        // example, a size of 96 gives q = 24 and bounds (24, 24, 72, 72).
        val q = size / 4
        val icon = ColorDrawable()
        // A pack with layers yields a new bitmap drawable as large as the launcher's icon size.
        val composed = pack.getRenderer(appContext).compose(icon) as BitmapIconDrawable
        assertEquals(size, composed.bitmap.width)
        // The icon layer went in with the pack's mask on it, at half size.
        assertTrue(shadowOf(composed.bitmap).description.contains("drawable/ic_outline_settings_24dp"))
        assertEquals(Rect(q, q, 3 * q, 3 * q), icon.bounds)
        // Layers the pack does not have leave the icon as it is.
        val bare = applyIconPack("com.example.bare", "appfilter" to """<resources><iconupon img1="none"/></resources>""")
        // compose returns the same instance, not a copy.
        assertSame(icon, bare.getRenderer(appContext).compose(icon))
    }
}

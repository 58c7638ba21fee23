package dralalio.launcher.icon

import android.content.ComponentName
import android.graphics.Color
import android.graphics.Rect
import android.graphics.drawable.ColorDrawable
import dralalio.launcher.R
import dralalio.launcher.core.LauncherApplication
import org.junit.Assert.*
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf

/** The launcher's own package serves as the icon pack: its res/xml/drawable.xml lists its icons. */
@RunWith(RobolectricTestRunner::class)
class IconPackTest {
    private val app = RuntimeEnvironment.getApplication() as LauncherApplication
    private val mail = ComponentName("com.example.mail", "com.example.mail.Main")

    private fun pack(back: String?, front: String?, mask: String?) =
        IconPack(app, app.resources, app.packageName, mapOf(mail.toString() to "ic_google"), back, front, mask, 0.5f)

    @Test
    fun categoriesFromThePacksDrawableXml() {
        val pack = BaseIconPack(app, app.resources, app.packageName)
        // "All" first with every icon; icons before the first category go only there; plain names
        // and @type/name references resolve to the same drawables.
        val lists = pack.getCategories()
        val search = R.drawable.ic_outline_search_24dp
        val settings = R.drawable.ic_outline_settings_24dp
        val star = R.drawable.ic_round_star_border_24px
        assertEquals(
            listOf(listOf(R.drawable.ic_google, search, settings, star), listOf(search), listOf(settings, star)),
            lists.map { list -> list.items.map { it.resId } }
        )
        assertEquals("ic_google", lists[0].items[0].resName)

        assertEquals(emptyList<IconItemList>(), BaseIconPack(app, app.resources, "com.example.nopack").getCategories())
        assertNotNull(pack.loadDrawable("ic_google"))
        assertNull(pack.loadDrawable("no_such_icon"))
        assertNull(pack.loadDrawable(null))
        assertNull(pack.getDrawableById(0))
    }

    @Test
    fun packIconsAndComposition() {
        val layered = pack("ic_round_star_border_24px", "ic_outline_search_24dp", "ic_outline_settings_24dp")
        assertNotNull(layered.getDrawableFor(mail))
        assertNull(layered.getDrawableFor(ComponentName("com.example.mail", "com.example.mail.Other")))

        val launcher = app.launcher
        val size = launcher.appContext.getSize().width
        val icon = ColorDrawable(Color.BLUE)
        val composed = layered.getRenderer(launcher.appContext).compose(icon)
        assertTrue(composed is BitmapIconDrawable)
        assertEquals(size, (composed as BitmapIconDrawable).bitmap.width)
        // Robolectric's canvas records what was drawn: the icon layer went in with the pack's mask on it.
        assertTrue(shadowOf(composed.bitmap).description.contains("drawable/ic_outline_settings_24dp"))
        assertEquals(Rect(size / 4, size / 4, size * 3 / 4, size * 3 / 4), icon.bounds)

        // Layers the pack does not have leave the icon as it is.
        assertSame(icon, pack(null, "no_front", null).getRenderer(launcher.appContext).compose(icon))
    }
}

package dralalio.launcher.icon

import android.app.Activity
import android.content.Intent
import android.content.pm.ApplicationInfo
import android.content.pm.PackageInfo
import android.os.Looper
import android.widget.ImageView
import android.widget.TextView
import dralalio.launcher.R
import dralalio.launcher.core.LauncherApplication
import org.junit.Assert.*
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class ApplyIconPackActivityTest {
    private val app = RuntimeEnvironment.getApplication() as LauncherApplication

    /** Opens the screen for [pack] and applies it; returns the label and icon it showed. */
    private fun apply(pack: String): Pair<String, Any?> {
        val intent = Intent(app, ApplyIconPackActivity::class.java).putExtra("packageName", pack)
        val screen = Robolectric.buildActivity(ApplyIconPackActivity::class.java, intent).setup().get()
        val icon = screen.findViewById<ImageView>(R.id.icon_image_view)
        val label = screen.findViewById<TextView>(R.id.content_text_view)
        val positive = screen.findViewById<TextView>(R.id.button_positive)
        // The button works once the label is loaded; a known pack's icon follows.
        for (i in 0 until 200) if (!positive.hasOnClickListeners() || label.text.isNotEmpty() && icon.drawable == null) {
            shadowOf(Looper.getMainLooper()).idle(); Thread.sleep(10)
        }
        positive.performClick()
        assertEquals(Activity.RESULT_OK, shadowOf(screen).resultCode)
        assertTrue(screen.isFinishing)
        assertEquals(pack, app.launcher.preferences.getString(IconPackManager.KEY_ICON_PACK, null))
        return label.text.toString() to icon.drawable
    }

    @Test
    fun appliesTheNamedPack() {
        shadowOf(app.packageManager).installPackage(PackageInfo().apply {
            packageName = "com.example.pack"
            applicationInfo = ApplicationInfo().apply { packageName = "com.example.pack"; nonLocalizedLabel = "Round icons" }
        })
        val (label, icon) = apply("com.example.pack")
        assertEquals("Round icons", label)
        assertNotNull(icon)

        // An unknown package shows no label or icon, and can still be applied.
        assertEquals("" to null, apply("com.example.unknown"))

        val none = Robolectric.buildActivity(ApplyIconPackActivity::class.java).setup().get()
        assertEquals(Activity.RESULT_CANCELED, shadowOf(none).resultCode)
        assertTrue(none.isFinishing)
    }
}

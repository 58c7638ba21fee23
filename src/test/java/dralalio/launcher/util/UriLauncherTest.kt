/*
 * Checks that UriLauncher opens a link as an ACTION_VIEW intent. From an activity, the intent
 * carries the source view's bounds and a scale-up transition. From the application context, it
 * gets FLAG_ACTIVITY_NEW_TASK, even for a string that is not a URL. The second test records the
 * broadcast KustomBroadcaster sends for several screen values.
 */
package dralalio.launcher.util

import android.app.Activity
import android.content.Intent
import android.graphics.Rect
import android.net.Uri
import android.view.View
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class UriLauncherTest {
    private val app = RuntimeEnvironment.getApplication()
    /**
     * This is the ActivityOptions bundle key under which the animation type is stored.
     */
    private val animType = "android:activity.animType"

    @Test
    fun opensUrlAsViewActivityWithTransition() {
        val activity = Robolectric.buildActivity(Activity::class.java).setup().get()
        // The view is laid out by hand so its bounds are exactly 40 by 20 at the origin, the Rect
        // expected below.
        val view = View(activity).apply { layout(0, 0, 40, 20) }
        UriLauncher.openUrl(activity, "https://example.com/a", view)
        val started = shadowOf(activity).nextStartedActivityForResult
        assertEquals(Intent.ACTION_VIEW to Uri.parse("https://example.com/a"), started.intent.action to started.intent.data)
        assertEquals(Rect(0, 0, 40, 20), started.intent.sourceBounds)
        assertEquals(2, started.options.getInt(animType)) // scale-up from the view

        // Started from the application rather than an activity, so the intent needs a new task to
        // start in.
        UriLauncher.openUrlWithBounds(app, "not a url")
        val fromApp = shadowOf(app).nextStartedActivity
        assertEquals(Intent.FLAG_ACTIVITY_NEW_TASK, fromApp.flags and Intent.FLAG_ACTIVITY_NEW_TASK)
        assertEquals("not a url", fromApp.dataString)
    }

    @Test
    fun kustomGetsTheScreenVariable() {
        val sent = listOf(null, 0, 1, 5).map {
            KustomBroadcaster.sendScreenVariable(app, it)
            // 9 is only the fallback for a missing extra, so a broadcast without the value would
            // not match any expected number.
            shadowOf(app).broadcastIntents.last().let { i -> i.action to i.getIntExtra("org.kustom.action.VAR_VALUE", 9) }
        }
        // null is sent as -1, and screens 0, 1 and 5 as 0, 1 and 2.
        assertEquals(listOf(-1, 0, 1, 2).map { "org.kustom.action.SEND_VAR" to it }, sent)
    }
}

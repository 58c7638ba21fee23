/*
 * Checks that RemoteConfigActivator.fetchAndActivate fetches at most every 12 hours of looper time
 * unless developer mode is set, and activates only after a successful fetch. refresh() advances
 * the main looper, runs a fetch and activation, runs what was posted, and reads the active value
 * of "k".
 */
package dralalio.launcher.savesystem

import android.os.Looper
import com.google.firebase.remoteconfig.FirebaseRemoteConfigSettings
import dralalio.launcher.core.LauncherApplication
import java.time.Duration
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class RemoteConfigActivatorTest {
    private val launcher = (RuntimeEnvironment.getApplication() as LauncherApplication).launcher
    private val config = launcher.remoteConfig
    private val looper = shadowOf(Looper.getMainLooper())

    /** Fetches and activates as the start does, [after] the last fetch, and returns the active value. */
    private fun refresh(after: Duration): String? {
        looper.idleFor(after)
        RemoteConfigActivator.fetchAndActivate(launcher)
        looper.idle()
        return config.active["k"]
    }

    @Test
    fun fetchesHalfDailyOrAlwaysInDeveloperModeAndActivatesOnSuccess() {
        config.serverValues = mapOf("k" to "v1")
        // One second short of 12 hours nothing is fetched, so "k" has no active value.
        assertEquals(null, refresh(Duration.ofHours(12).minusSeconds(1)))
        // One more second reaches 12 hours, and v1 is fetched and activated.
        assertEquals("v1", refresh(Duration.ofSeconds(1)))

        config.serverValues = mapOf("k" to "v2")
        // Developer mode lifts the interval, so a fetch with no wait gets v2.
        config.info.configSettings = FirebaseRemoteConfigSettings(true)
        assertEquals("v2", refresh(Duration.ZERO))

        config.serverValues = mapOf("k" to "v3")
        // v3 is fetched without activation. The next fetch fails with no server values, so v3 is
        // never activated and v2 stays.
        config.fetch(0)
        config.serverValues = null
        assertEquals("v2", refresh(Duration.ZERO))
    }
}

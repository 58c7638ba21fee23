/*
 * Exercises the kit base class and the activity lifecycle manager. A kit given an AppInfo, a
 * callback and an IdManager runs doInBackground once started and reports the result through the
 * callback. Kits sort so that one declaring @DependsOn comes after the kit it depends on. A
 * registered lifecycle listener hears activity events until unregister, and nothing afterwards.
 */
package io.fabric.sdk.android

import android.app.Activity
import android.os.Bundle
import android.os.Looper
import io.fabric.sdk.android.services.concurrency.DependsOn
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import unnamed.IdManager

@RunWith(RobolectricTestRunner::class)
class KitTest {
    private val app = RuntimeEnvironment.getApplication()

    /**
     * Open so that Answers shares its version, identifier and background work and differs only by
     * its dependency annotation.
     */
    open class Beta : Kit<String>() {
        override fun getVersion() = "1"
        override fun getIdentifier() = "beta"
        override fun doInBackground(): String {
            // The result is the api key of the AppInfo passed to initialize, so the callback
            // should receive "key1".
            return appInfo.apiKey
        }
    }

    @DependsOn(Beta::class)
    class Answers : Beta()

    @Test
    fun initializesInTheBackgroundAndSortsByDependency() {
        val results = mutableListOf<Any>()
        val kit = Beta()
        kit.initialize(app, AppInfo("key1"), object : KitCallback<String> {
            override fun success(result: String) { results += result }
            override fun failure(exception: Exception) { results += exception }
        }, IdManager())
        kit.startInitialization()
        /**
         * Polls up to 200 rounds, 10 ms apart, draining the main looper each round, and stops at
         * the first callback result.
         */
        for (i in 0 until 200) {
            shadowOf(Looper.getMainLooper()).idle()
            if (results.isNotEmpty()) break
            Thread.sleep(10)
        }
        assertEquals(listOf("key1"), results)
        val answers = Answers()
        /**
         * Answers depends on Beta, so sorting puts the plain kit first whichever order the two
         * start in.
         */
        assertEquals(listOf(kit, answers), listOf<Kit<*>>(answers, kit).sorted())
    }

    @Test
    fun lifecycleManagerForwardsUntilUnregistered() {
        val events = mutableListOf<String>()
        val manager = ActivityLifecycleManager(app)
        manager.register(object : ActivityLifecycleManager.ActivityLifecycleListener() {
            override fun onActivityCreated(activity: Activity, savedInstanceState: Bundle?) { events += "created" }
            override fun onActivityStarted(activity: Activity) { events += "started" }
            override fun onActivityResumed(activity: Activity) { events += "resumed" }
        })
        // setup drives create, start and resume, the three events the listener records.
        Robolectric.buildActivity(Activity::class.java).setup()
        manager.unregister()
        // This activity arrives after unregister, so it must add no events.
        Robolectric.buildActivity(Activity::class.java).setup()
        assertEquals(listOf("created", "started", "resumed"), events)
    }
}

package dralalio.launcher.core

import android.app.Activity
import android.app.Application
import android.content.pm.ApplicationInfo
import dralalio.launcher.savesystem.RemoteConfigActivator

/** Creates the one [LauncherContext] when the app starts. */
class LauncherApplication : Application() {
    lateinit var launcher: LauncherContext
        private set

    override fun onCreate() {
        super.onCreate()
        // Set before the context is built, so isDebug already answers while it is made.
        instance = this
        launcher = LauncherContext(this)
        RemoteConfigActivator.fetchAndActivate(launcher)
    }

    companion object {
        private var instance: LauncherApplication? = null

        /**
         * Only for this app's activities, whose application is a LauncherApplication; the cast
         * fails otherwise.
         */
        fun get(activity: Activity): LauncherContext = (activity.application as LauncherApplication).launcher

        /** True in debuggable builds, which run the extra consistency checks. */
        fun isDebug(): Boolean = instance?.let { it.applicationInfo.flags and ApplicationInfo.FLAG_DEBUGGABLE != 0 } ?: false
    }
}

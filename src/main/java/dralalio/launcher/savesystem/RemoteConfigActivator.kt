/*
 * Fetches Firebase Remote Config values and then activates them. fetchAndActivate starts the
 * fetch, and a completion listener activates the fetched values only when the fetch succeeds.
 */
package dralalio.launcher.savesystem

import dralalio.launcher.core.LauncherContext
import com.google.android.gms.tasks.OnCompleteListener
import com.google.android.gms.tasks.Task
import com.google.firebase.remoteconfig.FirebaseRemoteConfig

object RemoteConfigActivator {
    fun fetchAndActivate(launcherContext: LauncherContext) {
        val remoteConfig = launcherContext.remoteConfig
        // The expiration is worked out on each call from the current developer-mode setting.
        val cacheExpirationSeconds: Long =
                if (remoteConfig.info.configSettings.isDeveloperModeEnabled) {
                    0 // Developer mode, no caching
                } else {
                    // 12 * 60 * 60 = 43200 seconds.
                    12 * 60 * 60 // 12 hours
                }
        remoteConfig
                .fetch(cacheExpirationSeconds)
                .addOnCompleteListener(ActivateFetchedListener(remoteConfig))
    }

    // Activates the fetched values once the fetch has succeeded
    private class ActivateFetchedListener(private val remoteConfig: FirebaseRemoteConfig) : OnCompleteListener<Void> {
        override fun onComplete(task: Task<Void>) {
            // A failed fetch is ignored: nothing is activated and nothing is reported.
            if (task.isSuccessful) {
                remoteConfig.activateFetched()
            }
        }
    }
}

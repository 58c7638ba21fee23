// Stand-in for Firebase Remote Config's client (firebase-config is not served): an in-memory
// config whose server side is [serverValues]. Fetched values stay inactive until activateFetched.
package com.google.firebase.remoteconfig

import android.os.SystemClock
import com.google.android.gms.tasks.Task
import com.google.android.gms.tasks.Tasks
import java.io.IOException

class FirebaseRemoteConfig {
    /** What the server sends; null while it cannot be reached. */
    var serverValues: Map<String, String>? = emptyMap()
    val info = FirebaseRemoteConfigInfo()
    private var fetched: Map<String, String>? = null
    private var fetchedAt = Long.MIN_VALUE
    /** The values the launcher reads. */
    var active: Map<String, String> = emptyMap()
        private set

    /** Fetches the server's values unless the last fetch is younger than [cacheExpirationSeconds]. */
    fun fetch(cacheExpirationSeconds: Long): Task<Void> {
        val now = SystemClock.elapsedRealtime()
        if (fetchedAt != Long.MIN_VALUE && now - fetchedAt < cacheExpirationSeconds * 1000) {
            return Tasks.forResult(null)
        }
        val values = serverValues ?: return Tasks.forException(IOException("Remote config server unreachable"))
        fetched = values
        fetchedAt = now
        return Tasks.forResult(null)
    }

    /** Makes the last fetched values active; false when nothing new was fetched. */
    fun activateFetched(): Boolean {
        active = fetched ?: return false
        fetched = null
        return true
    }
}

class FirebaseRemoteConfigInfo {
    var configSettings = FirebaseRemoteConfigSettings(false)
        internal set
}

class FirebaseRemoteConfigSettings(val isDeveloperModeEnabled: Boolean)

// Stand-in for the analytics service: there is none here, so each event is only logged.
package dralalio.launcher.core

import android.util.Log

class Analytics {
    fun logEvent(name: String) {
        Log.i("Analytics", name)
    }
}

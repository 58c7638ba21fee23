package unnamed

import android.app.Activity

object ResultHelper {
    /** Reports to the caller that [activity] did nothing. */
    fun cancelResult(activity: Activity) {
        // Sets only the result code; the activity still has to finish for the caller to get it.
        activity.setResult(Activity.RESULT_CANCELED)
    }
}

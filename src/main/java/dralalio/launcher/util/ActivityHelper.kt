package dralalio.launcher.util

import android.app.Activity

object ActivityHelper {
    /** Reports to the caller that [activity] did what it was started for. */
    fun updateResult(activity: Activity) {
        activity.setResult(Activity.RESULT_OK)
    }
}

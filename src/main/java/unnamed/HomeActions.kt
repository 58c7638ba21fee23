package unnamed

import androidx.lifecycle.MutableLiveData

/**
 * The numbered actions asked of the launcher's list (0 scroll to top, 7 to bottom, 8 to start,
 * 16 scroll to the pending item once shown); their observers carry them out.
 */
class HomeActions {
    /** Told when the home button is pressed while the launcher is shown. */
    interface LaunchItem {
        fun onHomeAction(): Boolean
    }

    val action = MutableLiveData<Int>()

    fun dispatch(action: Int) {
        // setValue must run on the main thread, and observers see only the latest value.
        this.action.value = action
    }
}

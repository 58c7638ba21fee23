package dralalio.launcher.util

import android.view.View
import android.view.ViewPropertyAnimator

object ViewAnimations {
    /** A fade-in of [view] from transparent, to be started by the caller. */
    fun createAnimator(view: View): ViewPropertyAnimator {
        view.alpha = 0f
        return view.animate().alpha(1f)
    }
}

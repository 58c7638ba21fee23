package dralalio.launcher.util

import android.app.ActivityOptions
import android.content.Context
import android.os.Bundle
import android.view.View

object ViewTransitions {
    object TransitionOptions {
        /** A launch animation that scales up from the view; an empty bundle without a view. */
        fun makeOptions(view: View?): Bundle = view?.let {
            ActivityOptions.makeScaleUpAnimation(it, 0, 0, it.width, it.height).toBundle()
        } ?: Bundle()

        fun makeOptions(context: Context): Bundle? =
            ActivityOptions.makeCustomAnimation(context, android.R.anim.fade_in, android.R.anim.fade_out).toBundle()
    }

    fun makeOptions(source: View?): Bundle? = TransitionOptions.makeOptions(source)
}

typealias TransitionOptions = ViewTransitions.TransitionOptions

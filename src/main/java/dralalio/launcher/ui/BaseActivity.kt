package dralalio.launcher.ui

import android.os.Bundle
import androidx.appcompat.app.AppCompatActivity
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.MainScope
import kotlinx.coroutines.cancel

/** An activity that is a coroutine scope on the main thread and lays its window out by [getUiFlags]. */
open class BaseActivity : AppCompatActivity(), CoroutineScope by MainScope() {
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Set once at creation, from whatever flags the subclass's getUiFlags returns.
        window.decorView.systemUiVisibility = getUiFlags()
    }

    override fun onDestroy() {
        super.onDestroy()
        // Cancels the scope, so coroutines the activity launched stop with it.
        cancel()
    }

    open fun getUiFlags(): Int = 0
}

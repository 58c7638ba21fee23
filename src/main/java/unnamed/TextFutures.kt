package unnamed

import androidx.core.text.PrecomputedTextCompat
import java.util.concurrent.Executor
import java.util.concurrent.Future

object TextFutures {
    /** Lays the text out off the main thread, on [executor] or a shared one when null. */
    fun create(text: CharSequence, params: PrecomputedTextCompat.Params, executor: Executor?): Future<PrecomputedTextCompat> =
        PrecomputedTextCompat.getTextFuture(text, params, executor)
}

package dralalio.launcher.util

import java.util.concurrent.Executors
import java.util.concurrent.TimeUnit

/** Runs background tasks one at a time on its own thread. */
class TaskQueue {
    private val executor = Executors.newSingleThreadScheduledExecutor { task ->
        Thread(task, "TaskQueue").apply { isDaemon = true }
    }

    /** Queues [task]; unless [noDelay], it waits [DELAY_MS] first, so the screen that asked can settle. */
    fun add(task: Runnable, noDelay: Boolean) {
        executor.schedule(task, if (noDelay) 0 else DELAY_MS, TimeUnit.MILLISECONDS)
    }

    private companion object {
        const val DELAY_MS = 300L
    }
}

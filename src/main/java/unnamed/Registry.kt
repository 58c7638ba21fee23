package unnamed

import java.util.concurrent.CopyOnWriteArraySet

/** A set of listeners; registering one twice keeps one. */
class Registry<T> : Iterable<T> {
    /**
     * Copy-on-write: iteration sees a snapshot, so a listener may register or unregister during a
     * callback.
     */
    private val listeners = CopyOnWriteArraySet<T>()

    fun register(listener: T) {
        listeners.add(listener)
    }

    fun unregister(listener: T) {
        listeners.remove(listener)
    }

    override fun iterator() = listeners.iterator()
}

package unnamed

import java.io.Closeable

/** A stream that reports its settings and is closed when done; [DelegatingWrapper] decorates one. */
interface Stream : Closeable {
    /**
     * The settings it was opened with; close it when done, as with any Closeable.
     */
    fun settings(): StreamSettings
}

/** The settings a [Stream] was opened with. */
class StreamSettings

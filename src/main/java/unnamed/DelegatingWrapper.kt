/*
 * Base for streams that wrap another Stream: settings and close go to the delegate, and toString
 * shows the subclass name around it.
 */
package unnamed

import java.io.IOException

abstract class DelegatingWrapper(delegate: Stream) : Stream {
    val delegate: Stream

    init
    {
        this.delegate = delegate
    }

    override fun settings(): StreamSettings {
        return delegate.settings()
    }

    @Throws(IOException::class)
    override fun close() {
        delegate.close()
    }

    override fun toString(): String {
        return javaClass.simpleName + "(" + delegate + ")"
    }
}

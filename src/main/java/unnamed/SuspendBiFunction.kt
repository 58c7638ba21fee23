package unnamed

/**
 * invoke is not a suspend function, despite the interface name.
 */
interface SuspendBiFunction<P1, P2, R> : Function<R> {
    fun invoke(arg1: P1, arg2: P2): R
}

/*
 * Base for a processor whose suspend invoke consumes one value.
 */
package unnamed

abstract class AsyncProcessor<T> {
    abstract suspend fun invoke(value: T)
}

/*
 * Enumerates two hints, non-blocking and probably blocking, with no further state or behaviour.
 */
package unnamed

enum class BlockingHint {
    NON_BLOCKING,
    PROBABLY_BLOCKING
}

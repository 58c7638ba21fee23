package dralalio.launcher.util

/**
 * A failed purchase verification. A retryable failure may pass on a later attempt; a fatal one
 * means the stored purchases can no longer be trusted.
 */
class PVException(
    message: String,
    private val retryable: Boolean,
    private val fatal: Boolean
) : Exception(message) {
    fun isRetryable() = retryable

    fun isFatal() = fatal
}

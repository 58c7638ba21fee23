/*
 * Exception type carrying a message and an optional underlying cause.
 */
package dralalio.launcher.savesystem

class EntityException(message: String, cause: Throwable? = null) : RuntimeException(message, cause)

package dralalio.launcher.savesystem

/**
 * Unchecked wrapper for entity failures; the optional cause is passed on so the original stack
 * trace survives.
 */
class EntityException(s: String, e: Throwable? = null) : RuntimeException(s, e)

/*
 * Resolves a Node for an Event into a Result, or null when there is none.
 */
package unnamed

interface Resolver {

    fun resolve(node: Node, event: Event): Result?

    companion object {
        // @JvmField lets Java read DEFAULT as a static field; this fallback always returns null.
        @JvmField
        val DEFAULT: Resolver = object : Resolver {
            override fun resolve(node: Node, event: Event) = null
        }
    }
}

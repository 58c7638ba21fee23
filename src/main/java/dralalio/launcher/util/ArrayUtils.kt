package dralalio.launcher.util

object ArrayUtils {
    /** Turns a binarySearch miss (-(point) - 1) into its insertion point; a hit comes back unchanged. */
    fun insertionIndex(k: Int): Int = if (k < 0) -k - 1 else k
}

typealias ItemList<E> = UniqueList<E>

/*
 * Checks contains before every single or bulk add, so each add costs time linear in the list size.
 * Index-based bulk insert, set and replaceAll throw UnsupportedOperationException.
 */
package dralalio.launcher.util

import java.util.function.UnaryOperator

// ArrayList that ignores elements it already contains
class UniqueList<E> : ArrayList<E> {
    constructor(capacity: Int) : super(capacity)
    constructor() : super()

    override fun add(element: E) = !contains(element) && super.add(element)
    override val size: Int
        get() = super.size

    /**
     * Adds one element at a time, so duplicates inside elements are dropped too, and returns true
     * if at least one was added.
     */
    override fun addAll(elements: Collection<E>) = elements.fold(false) { state, e -> add(e) || state }
    /**
     * An element already present leaves the list unchanged, with no error.
     */
    override fun add(index: Int, element: E) {
        if(!contains(element)) super.add(index, element)
    }
    override fun removeAt(index: Int) = super.removeAt(index)
    override fun addAll(index: Int, elements: Collection<E>) = throw UnsupportedOperationException()
    override fun set(index: Int, element: E) = throw UnsupportedOperationException()
    override fun replaceAll(operator: UnaryOperator<E>) = throw UnsupportedOperationException()
}

package dralalio.launcher.scrollbar

/** The list the scrollbar scrolls. */
interface ScrollTarget {
    fun onAttached()

    /**
     * position is a row of the list.
     */
    fun scrollTo(position: Int)
}

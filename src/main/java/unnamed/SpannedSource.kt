package unnamed

/** A row that spans several grid columns from an offset. */
interface SpannedSource {
    /**
     * The number of columns the row covers, counted from [getSpanOffset].
     */
    fun getSpanCount(): Int

    fun getSpanOffset(): Int
}

package unnamed

/** Receives a controller's row changes for its list view. */
interface AdapterNotifier {
    fun onInserted(position: Int)

    fun onRemoved(position: Int)

    fun onChanged(position: Int)

    /**
     * Like onChanged, but with a payload so the row can be rebound in part.
     */
    fun onChangedPayload(position: Int, payload: Int)
}

/*
 * Handlers turn a State, holding a Result, two indices and a count, into an Event.
 */
package unnamed

interface Handler {
    interface State {
        val value: Result
        val indexA: Int
        val indexB: Int
        val count: Int

        fun withValue(value: Result): Event
    }

    fun handle(state: State): Event
}

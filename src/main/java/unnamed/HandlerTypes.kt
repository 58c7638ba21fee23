package unnamed

/** The value a [Handler] works on and a [Resolver] yields; it shadows kotlin.Result in this package. */
class Result

/** What a [Handler] produces from a [Handler.State]. */
class Event

/** The place a [Resolver] resolves an [Event] at. */
class Node

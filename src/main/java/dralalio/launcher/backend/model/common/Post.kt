package dralalio.launcher.backend.model.common

/** A stream post as the backend sends it; a poll has vote [options]. */
class Post(val id: Int, val text: String, val options: List<VoteOption>? = null)

/**
 * One answer of a poll: its text and how many votes it has.
 */
class VoteOption(val text: String, val votes: Int)

/*
 * Wraps a compiled java.util.regex.Pattern in a Serializable object offering whole-input matching,
 * replace-all and a limited split. Every method starts a fresh Matcher, so calls share no matching
 * state.
 */
package unnamed

import java.io.Serializable
import java.util.regex.Pattern

class RegexPattern(private val pattern: Pattern) : Serializable {

	constructor(regex: String) : this(Pattern.compile(regex))


	fun matches(sequence: CharSequence): Boolean {
		return pattern.matcher(sequence).matches()
	}

	override fun toString(): String {
		return pattern.toString()
	}


	fun replace(sequence: CharSequence, replacement: String): String {
		return pattern.matcher(sequence).replaceAll(replacement)
	}


	/**
	 * A limit of 0 means no cap, and trailing empty pieces are kept: "a," on "," gives ["a", ""].
	 * With a limit of 2, "a,b,c" breaks after "a" and gives ["a", "b,c"]. No match, or a limit of
	 * 1, gives the whole input.
	 */
	fun split(sequence: CharSequence, limit: Int): List<String> {
		if (limit < 0) {
			throw IllegalArgumentException("Limit must be non-negative, but was $limit.")
		}
		val matcher = pattern.matcher(sequence)
		if (!matcher.find() || limit == 1) {
			return listOf(sequence.toString())
		}
		val pieces = ArrayList<String>(if (limit > 0) (limit).coerceAtMost(10) else 10)
		val lastSplitIndex = limit - 1
		var lastEnd = 0
		do {
			pieces.add(sequence.subSequence(lastEnd, matcher.start()).toString())
			lastEnd = matcher.end()
			if (lastSplitIndex >= 0 && pieces.size == lastSplitIndex) {
				break
			}
		} while (matcher.find())
		pieces.add(sequence.subSequence(lastEnd, sequence.length).toString())
		return pieces
	}

	companion object {
	}
}

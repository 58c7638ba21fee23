/*
 * Holds a string key with a timestamp and gives it value equality: two pairs are equal, and hash
 * alike, only when both the key and the timestamp match.
 */
package dralalio.launcher.util

class StringLongPair(val key: String, val timestamp: Long) {
    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        if (other !is StringLongPair) return false

        if (key != other.key) return false
        return timestamp == other.timestamp
    }

    override fun hashCode(): Int {
        var result = key.hashCode()
        result = 31 * result + timestamp.hashCode()
        return result
    }

    override fun toString(): String {
        return "HQbpxxy6dsE8fkY(" +
                "PQbpxxy6dtoudlE='" + key + '\'' +
                ", OBTv3jW8ffAjfg=" + timestamp +
                ')'
    }
}

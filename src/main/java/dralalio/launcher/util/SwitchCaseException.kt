package dralalio.launcher.util

/** Thrown or reported when a `when` meets a value it has no branch for. */
class SwitchCaseException(value: Any?) : RuntimeException("Unexpected value: $value")

package dralalio.launcher.savesystem.sql

/**
 * One saved record: its [id] and its [type] code (0 = app slot, 1 = folder, 2 = shortcut,
 * 3 = Sesame shortcut). Equal ids and types are the same record.
 */
data class SqlChange(val id: Int, val type: Int)

/*
 * Holds two strings, first and second, with no other behaviour.
 */
package dralalio.launcher.icon

class StringPair(val first: String, val second: String)

// Stand-in for the Sesame bridge library's SesameShortcut (the library is not served): a
// shortcut the Sesame app offers, with the members the launcher reads.
package ninja.sesame.lib.bridge.v1

class SesameShortcut(val packageName: String?, val type: String, val plainLabel: String)

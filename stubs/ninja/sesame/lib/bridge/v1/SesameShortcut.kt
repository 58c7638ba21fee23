// Stand-in for the Sesame bridge library (the library is not served): a shortcut the Sesame app
// offers, with the members the launcher reads, and the shortcuts the bridge holds: none, as the
// Sesame app is not on this machine, unless something puts them there.
package ninja.sesame.lib.bridge.v1

class SesameShortcut(val packageName: String?, val type: String, val plainLabel: String)

object SesameBridge {
    val shortcuts: MutableList<SesameShortcut> = java.util.concurrent.CopyOnWriteArrayList()
}

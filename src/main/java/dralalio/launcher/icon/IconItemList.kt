/*
 * Holds IconResource entries in insertion order; the name argument is never stored.
 */
package dralalio.launcher.icon

class IconItemList(name: String) {
    val items: ArrayList<IconResource> = ArrayList()

    fun addItem(icon: IconResource) {
        items.add(icon)
    }
}

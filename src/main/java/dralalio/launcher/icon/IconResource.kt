/*
 * Pairs a pack drawable id with its entry name, empty when lookup fails.
 */
package dralalio.launcher.icon

class IconResource(pack: BaseIconPack, val resId: Int) {

    val resName: String = try {
        pack.getResources()?.getResourceEntryName(resId) ?: ""
    } catch (e: Exception) {
        ""
    }
}

package dralalio.launcher.details

import unnamed.ItemInfo

/** The home screen's edit mode: on while items are selected; finishing it clears the selection. */
class EditMode(private val selection: MutableList<ItemInfo>) {
    /**
     * Read from the shared selection each time; there is no separate flag.
     */
    val isActive: Boolean get() = selection.isNotEmpty()

    fun finish() {
        selection.clear()
    }
}

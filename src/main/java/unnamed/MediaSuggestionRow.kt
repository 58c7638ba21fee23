/*
 * Item row over the media repository: saving stores the list and refreshes the launcher's adapter
 * so the change shows.
 */
package unnamed

import dralalio.launcher.core.LauncherContext

class MediaSuggestionRow(
    launcher: LauncherContext
) : ItemRow(
    launcher = launcher,
    tile = 18,
    initialItems = launcher.repositories.mediaRepository.items,
    allowWidgets = true
) {
	
    override fun filterItems(items: List<ItemInfo>): List<ItemInfo> {
        
        // The result is built from the shortcut provider's type-10 shortcuts, not from the items
        // passed in.
        return launcher.shortcutProvider.getShortcuts().filter {
            it.type == 10
        }
    }
    
    override fun saveItems(out: List<ItemInfo>) {
        launcher.repositories.mediaRepository.saveItems(out)
        launcher.recyclerAdapter.refresh()
    }
}

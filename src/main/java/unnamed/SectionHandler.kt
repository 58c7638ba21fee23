package unnamed

import dralalio.launcher.core.LauncherContext

/** An item type the section handlers receive. */
typealias SectionItem = ItemInfo

/** A section that is told of its items' changes, of a reset and of being detached. */
abstract class SectionHandler(
    launcher: LauncherContext,
    id: Int,
    sections: Array<Int>,
    parent: BaseItemController?
) : BaseItemController(launcher, id, sections, parent) {
    /**
     * Both lists arrive whole, so a handler can compare old and new itself.
     */
    abstract fun onItemsChanged(old: List<SectionItem>, new: List<SectionItem>, nulls: List<SectionItem>)

    abstract fun onReset()

    abstract fun onDetached()
}

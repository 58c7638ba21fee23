package unnamed

import dralalio.launcher.core.LauncherContext

/** The model of one provider row on the home list: its item and its place (slot, then rank). */
open class ItemViewModel(val launcher: LauncherContext, val slot: Int, val rank: Int, val info: ItemInfo)

/** A media suggestion row, placed by its index in the media repository. */
class MediaSuggestionViewModel(launcher: LauncherContext, index: Int, info: ItemInfo) :
    ItemViewModel(launcher, 3, index, info)

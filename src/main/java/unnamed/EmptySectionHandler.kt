/*
 * Passes -1, an empty array and null to SectionHandler, and ignores item changes, resets and
 * detaching.
 */
package unnamed

import dralalio.launcher.core.LauncherContext

class EmptySectionHandler(launcherContext: LauncherContext) : SectionHandler(launcherContext, -1, emptyArray(), null) {
    override fun onItemsChanged(old: List<SectionItem>, new: List<SectionItem>, nulls: List<SectionItem>) {}

    override fun onReset() {}

    override fun onDetached() {}
}

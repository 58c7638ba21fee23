package unnamed

/** The launcher's open popups and screen observers; a toolbar toggle reaches each [ToolbarListener]. */
class ScreenListeners : ArrayList<Any>() {
    fun interface ToolbarListener {
        fun onToolbarToggled(screen: AllAppsScreen)
    }

    /**
     * filterIsInstance builds a new list at call time, so only ToolbarListener entries are told,
     * in list order.
     */
    fun onToolbarToggled(screen: AllAppsScreen) = filterIsInstance<ToolbarListener>().forEach { it.onToolbarToggled(screen) }
}

package unnamed

import androidx.lifecycle.MutableLiveData
import dralalio.launcher.core.LauncherContext
import dralalio.launcher.weather.WeatherForecastPopup

/** How the home list is laid out: the slot of the clock row and the layout type (6: clock row buttons off). */
class HomeConfig {
    var sectionId = 1
    var layoutType = 0
}

/** Makes the controller of a newly added section. */
class SectionFactory(private val launcher: LauncherContext) {
    /**
     * Every new section starts as an empty handler.
     */
    fun createSection(): BaseItemController = EmptySectionHandler(launcher)
}

/** Shows the app suggestions while the home screen is set up and in use. */
class SuggestionsController {
    var isActive = false
        private set

    fun setActive(active: Boolean) {
        isActive = active
    }

    fun updateSuggestionVisibility() {}
}

/** The launcher's UI state; state 3 opens the details of the pending reveal. */
class StateMachine {
    val state = MutableLiveData(0)

    fun setState(newState: Int) {
        // setValue must run on the main thread.
        state.value = newState
    }
}

/** Leaves what is open over the home screen: its popups. */
class Navigator(private val launcher: LauncherContext) {
    /**
     * Only popups registered among the launcher's listeners are closed.
     */
    fun close() = launcher.listeners.filterIsInstance<WeatherForecastPopup>().forEach { it.popup.dismiss() }
}

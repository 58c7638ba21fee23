package dralalio.launcher.core

import android.content.SharedPreferences

/** The user's launcher settings. */
class Settings(private val preferences: SharedPreferences) {
    /** On while an icon picker is shown. */
    var showIcons = false

    fun weather() = WeatherSetting(preferences)
}

class WeatherSetting(private val preferences: SharedPreferences) {
    /**
     * True when the key was never stored, so weather starts enabled.
     */
    fun isEnabled() = preferences.getBoolean("dralalio.launcher.key.WEATHER", true)
}

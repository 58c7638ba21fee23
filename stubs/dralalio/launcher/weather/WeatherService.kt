// Stand-in for the weather service, a server that cannot be reached here: it serves the forecasts
// put into it, newest first, and none by default.
package dralalio.launcher.weather

class WeatherService {
    private val forecasts = ArrayList<CharSequence>()

    @Synchronized
    fun put(forecast: CharSequence) {
        forecasts.add(forecast)
    }

    /** The newest forecast as a weather source, or null while the service holds none. */
    @Synchronized
    fun source(): WeatherSource? = forecasts.lastOrNull()?.let {
        object : WeatherSource {
            override val forecast = it
        }
    }
}

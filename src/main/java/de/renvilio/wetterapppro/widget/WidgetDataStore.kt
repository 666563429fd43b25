/*
 * Stores the latest weather result in the private SharedPreferences file "weather_widget" as
 * preformatted strings and drawable ids, and reads them back as WidgetWeatherData. save writes the
 * current conditions and today's values from the first daily entry. It also stores up to seven
 * forecast days under indexed keys plus a count. read uses that count to rebuild the list and
 * falls back to placeholders when nothing has been stored yet.
 */
package de.renvilio.wetterapppro.widget

import android.content.Context
import de.renvilio.wetterapppro.R
import de.renvilio.wetterapppro.data.repository.WeatherResult
import de.renvilio.wetterapppro.util.WeatherBackgroundMapper
import de.renvilio.wetterapppro.util.WeatherCodeMapper
import java.util.Locale

object WidgetDataStore {
    /**
     * Shared within the module so that other widget code can open the same preferences file.
     */
    internal const val NAME = "weather_widget"
    /**
     * Caps how many daily entries are stored. For example, ten days stored gives seven indexed
     * sets of keys.
     */
    private const val FORECAST_COUNT = 7

    fun save(context: Context, result: WeatherResult) {
        // Without current weather nothing is written, and the previously stored values remain.
        val weather = result.weather ?: return
        // Null when daily is empty. In that case high, low, sunrise and sunset are stored as "–".
        val today = result.daily.firstOrNull()

        // All values go through one editor and are written together by apply. toInt truncates, so
        // 21.9 is stored as "21°" and -0.7 as "0°". For sunrise and sunset, only the last five
        // characters of the string are kept.
        context.getSharedPreferences(NAME, Context.MODE_PRIVATE).edit()
            .putString("location", weather.locationName)
            .putString("temperature", "${weather.temperature.toInt()}°")
            .putString("feels_like", "${weather.feelsLike.toInt()}°")
            .putString("wind", String.format(Locale.GERMANY, "%.1f m/s", weather.windSpeed))
            .putString("description", weather.weatherDescription)
            .putInt("icon", WeatherCodeMapper.widgetIconResource(weather.weatherCode))
            .putInt(
                "background",
                WeatherBackgroundMapper.drawableFor(
                    code = weather.weatherCode,
                    isDay = weather.isDay
                )
            )
            .putString("high", today?.maxTemp?.toInt()?.let { "$it°" } ?: "–")
            .putString("low", today?.minTemp?.toInt()?.let { "$it°" } ?: "–")
            .putString("sunrise", today?.sunrise?.takeLast(5) ?: "–")
            .putString("sunset", today?.sunset?.takeLast(5) ?: "–")
            .putString("timezone", weather.timezone)
            .putLong("updatedAt", weather.timestamp)
            .also { editor ->
                result.daily.take(FORECAST_COUNT).forEachIndexed { index, day ->
                    editor.putString("forecast_${index}_date", day.time)
                        .putInt(
                            "forecast_${index}_icon",
                            WeatherCodeMapper.widgetIconResource(day.weatherCode)
                        )
                        .putString("forecast_${index}_high", day.maxTemp.toInt().toString() + "°")
                        .putString("forecast_${index}_low", day.minTemp.toInt().toString() + "°")
                }
                // Stores how many days were actually written, e.g. 3 days give keys 0 to 2 and a
                // count of 3. Leftover keys from an earlier, longer save stay in the file but are
                // not read back.
                editor.putInt("forecast_count", result.daily.take(FORECAST_COUNT).size)
            }
            .apply()
    }

    /**
     * Every field has a fallback, so this can be called before the first save.
     */
    fun read(context: Context): WidgetWeatherData {
        val prefs = context.getSharedPreferences(NAME, Context.MODE_PRIVATE)
        // Zero when nothing has been saved, which makes the forecast list empty.
        val forecastCount = prefs.getInt("forecast_count", 0)

        // The elvis fallbacks are only used when a stored string is itself null. A missing key
        // already returns the default passed to getString.
        return WidgetWeatherData(
            location = prefs.getString("location", "Wolfsburg") ?: "Wolfsburg",
            temperature = prefs.getString("temperature", "–°") ?: "–°",
            feelsLike = prefs.getString("feels_like", "–°") ?: "–°",
            wind = prefs.getString("wind", "– m/s") ?: "– m/s",
            description = prefs.getString("description", "Wetterdaten werden geladen")
                ?: "Wetterdaten werden geladen",
            icon = prefs.getInt("icon", R.drawable.sonne_wolke),
            background = prefs.getInt("background", R.drawable.weather_day_cloudy),
            high = prefs.getString("high", "–") ?: "–",
            low = prefs.getString("low", "–") ?: "–",
            sunrise = prefs.getString("sunrise", "–") ?: "–",
            sunset = prefs.getString("sunset", "–") ?: "–",
            timezone = prefs.getString("timezone", "Europe/Berlin") ?: "Europe/Berlin",
            forecasts = (0 until forecastCount).map { index ->
                WidgetForecastData(
                    date = prefs.getString("forecast_${index}_date", "").orEmpty(),
                    icon = prefs.getInt("forecast_${index}_icon", R.drawable.sonne_wolke),
                    high = prefs.getString("forecast_${index}_high", "–") ?: "–",
                    low = prefs.getString("forecast_${index}_low", "–") ?: "–"
                )
            },
            updatedAt = prefs.getLong("updatedAt", 0L)
        )
    }
}

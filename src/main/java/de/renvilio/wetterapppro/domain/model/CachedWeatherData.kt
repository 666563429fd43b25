/*
 * Groups an optional current reading with hourly and daily forecast lists.
 */
package de.renvilio.wetterapppro.domain.model

data class CachedWeatherData(
    val weather: CurrentWeather?,
    val hourly: List<HourlyForecast>,
    val daily: List<DailyForecast>
)

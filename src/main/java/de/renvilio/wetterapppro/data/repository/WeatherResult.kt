/*
 * Bundles nullable current weather, hourly and daily forecast lists, and a fromCache flag that
 * defaults to false.
 */
package de.renvilio.wetterapppro.data.repository

import de.renvilio.wetterapppro.domain.model.CurrentWeather
import de.renvilio.wetterapppro.domain.model.DailyForecast
import de.renvilio.wetterapppro.domain.model.HourlyForecast

data class WeatherResult(
    val weather: CurrentWeather?,
    val hourly: List<HourlyForecast>,
    val daily: List<DailyForecast>,
    val fromCache: Boolean = false,
)

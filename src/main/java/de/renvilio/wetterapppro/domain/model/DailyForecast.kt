/*
 * One forecast day with temperature range, weather code and description, precipitation and wind.
 */
package de.renvilio.wetterapppro.domain.model

/**
 * sunrise and sunset default to null when omitted.
 */
data class DailyForecast(
    val time: String,
    val maxTemp: Double,
    val minTemp: Double,
    val weatherCode: Int,
    val weatherDescription: String,
    val precipitation: Double?,
    val windSpeed: Double,
    val sunrise: String? = null,
    val sunset: String? = null
)

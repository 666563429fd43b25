/*
 * Immutable snapshot of current conditions for one location, with coordinates, timezone,
 * timestamp, measurements and a weather code with its description.
 */
package de.renvilio.wetterapppro.domain.model

/**
 * Only country, uvIndex and visibility may be null.
 */
data class CurrentWeather(
    val locationId: Long,
    val locationName: String,
    val country: String?,
    val latitude: Double,
    val longitude: Double,
    val timezone: String,
    val timestamp: Long,
    val temperature: Double,
    val feelsLike: Double,
    val humidity: Int,
    val pressure: Double,
    val windSpeed: Double,
    val windDirection: Int,
    val weatherCode: Int,
    val weatherDescription: String,
    val isDay: Boolean,
    val uvIndex: Double?,
    val visibility: Double?
)

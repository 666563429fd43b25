/*
 * One forecast hour with temperature, weather code and description, precipitation and wind.
 */
package de.renvilio.wetterapppro.domain.model

/**
 * precipitationMm and windGust default to null, so callers may leave them out.
 */
data class HourlyForecast(
    val time: String,
    val temperature: Double,
    val weatherCode: Int,
    val weatherDescription: String,
    val precipitation: Double?,
    val precipitationMm: Double? = null,  // Niederschlag in mm
    val windSpeed: Double,
    val windGust: Double? = null          // Böen
)

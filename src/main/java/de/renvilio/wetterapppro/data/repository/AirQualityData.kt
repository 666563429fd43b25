/*
 * Holds a required aqi value plus three optional readings that may be null.
 */
package de.renvilio.wetterapppro.data.repository

data class AirQualityData(
    val aqi: Double,
    val pm25: Double?,
    val pm10: Double?,
    val no2: Double?,
)

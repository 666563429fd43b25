/*
 * Hourly air-quality columns decoded from JSON; nullable lists stay null when their key is absent,
 * and a missing time becomes empty.
 */
package de.renvilio.wetterapppro.data.remote.dto

import kotlinx.serialization.Serializable

@Serializable
data class AirQualityHourly(
    val time: List<String> = emptyList(),
    val european_aqi: List<Double>? = null,
    val pm2_5: List<Double>? = null,
    val pm10: List<Double>? = null,
    val nitrogen_dioxide: List<Double>? = null
)

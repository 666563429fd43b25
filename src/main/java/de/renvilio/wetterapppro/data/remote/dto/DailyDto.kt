/*
 * Daily forecast held as parallel lists, one per field. The first four default to empty lists; the
 * others are null whenever the reply leaves them out.
 */
package de.renvilio.wetterapppro.data.remote.dto

import kotlinx.serialization.Serializable

@Serializable
data class DailyDto(
    val time: List<String> = emptyList(),
    val weathercode: List<Int> = emptyList(),
    val temperature_2m_max: List<Double> = emptyList(),
    val temperature_2m_min: List<Double> = emptyList(),
    val precipitation_probability_max: List<Double>? = null,
    val windspeed_10m_max: List<Double>? = null,
    val sunrise: List<String>? = null,
    val sunset: List<String>? = null
)

/*
 * Hourly forecast held as parallel lists. Unlike the daily form, the time list itself may be
 * missing and then decodes as null; temperature and weather code default to empty.
 */
package de.renvilio.wetterapppro.data.remote.dto

import kotlinx.serialization.Serializable

@Serializable
data class HourlyDto(
    val time: List<String>? = null,
    val temperature_2m: List<Double> = emptyList(),
    val weathercode: List<Int> = emptyList(),
    val precipitation_probability: List<Double>? = null,
    val precipitation: List<Double>? = null,
    val windspeed_10m: List<Double>? = null,
    val windgusts_10m: List<Double>? = null
)

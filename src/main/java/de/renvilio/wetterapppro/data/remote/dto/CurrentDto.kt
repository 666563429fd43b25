/*
 * Carries one snapshot of current weather readings, decoded from JSON by kotlinx.serialization.
 */
package de.renvilio.wetterapppro.data.remote.dto

import kotlinx.serialization.Serializable

/**
 * Keys missing from the JSON take these defaults: empty or zero for the first readings, 1 for
 * is_day, and null for the rest.
 */
@Serializable
data class CurrentDto(
    val time: String = "",
    val temperature_2m: Double = 0.0,
    val relativehumidity_2m: Int = 0,
    val apparent_temperature: Double = 0.0,
    val is_day: Int = 1,
    val precipitation: Double? = null,
    val weathercode: Int? = null,
    val windspeed_10m: Double? = null,
    val winddirection_10m: Int? = null,
    val pressure_msl: Double? = null,
    val uv_index: Double? = null,
    val visibility: Double? = null,
)

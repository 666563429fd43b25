package de.renvilio.wetterapppro.data.remote.dto

import kotlinx.serialization.Serializable

/**
 * Property names are the JSON keys that OpenMeteoApi's defaults request.
 */
@Serializable
data class OpenMeteoResponse(
    val latitude: Double,
    val longitude: Double,
    val timezone: String = "UTC",
    val current: CurrentDto? = null,
    val hourly: HourlyDto? = null,
    val daily: DailyDto? = null
)

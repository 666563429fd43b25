/*
 * Top-level air-quality payload; hourly decodes to null when the key is absent.
 */
package de.renvilio.wetterapppro.data.remote.dto

import kotlinx.serialization.Serializable

@Serializable
data class AirQualityResponse(
    val hourly: AirQualityHourly? = null
)

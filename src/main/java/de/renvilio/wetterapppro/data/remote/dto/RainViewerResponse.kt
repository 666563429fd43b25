/*
 * Radar frame index as serializable types. A reply without radar decodes to an empty frame list.
 * Host, time and path have no defaults, so a reply that lacks them fails to decode.
 */
package de.renvilio.wetterapppro.data.remote.dto

import kotlinx.serialization.Serializable

/**
 * RainViewer's weather-maps.json: tile host and the radar frames of the past.
 */
@Serializable
data class RainViewerResponse(
    val host: String,
    val radar: RainViewerRadar = RainViewerRadar()
)

@Serializable
data class RainViewerRadar(
    val past: List<RainViewerFrame> = emptyList()
)

@Serializable
data class RainViewerFrame(
    val time: Long,
    val path: String
)

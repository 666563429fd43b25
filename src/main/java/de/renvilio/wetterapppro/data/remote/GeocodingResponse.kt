/*
 * Serializable shapes for a place-search reply: a list of matches with name and coordinates.
 * Country and timezone decode as null when the reply leaves them out.
 */
package de.renvilio.wetterapppro.data.remote

import kotlinx.serialization.Serializable

/**
 * The API leaves out results when nothing matches, so it defaults to an empty list.
 */
@Serializable
data class GeocodingResponse(
    val results: List<GeocodingResult> = emptyList()
)

@Serializable
data class GeocodingResult(
    val name: String,
    val latitude: Double,
    val longitude: Double,
    val country: String? = null,
    val timezone: String? = null
)

/*
 * Holds one found place with coordinates and a name; country and timezone may be null.
 */
package de.renvilio.wetterapppro.data.repository

data class LocationSearchResult(
    val latitude: Double,
    val longitude: Double,
    val locationName: String,
    val country: String?,
    val timezone: String?,
)

/*
 * Plain value holding coordinates, display name and optional country name.
 */
package de.renvilio.wetterapppro.data.location

data class DeviceLocation(
    val latitude: Double,
    val longitude: Double,
    val locationName: String,
    val country: String?,
)

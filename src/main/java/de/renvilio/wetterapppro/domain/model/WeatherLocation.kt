/*
 * Immutable saved place with coordinates; id and orderIndex default to 0, and isDefault to false.
 */
package de.renvilio.wetterapppro.domain.model

data class WeatherLocation(
    val id: Long = 0,
    val name: String,
    val latitude: Double,
    val longitude: Double,
    val isDefault: Boolean = false,
    val orderIndex: Int = 0
)

/*
 * Immutable warning record with a String id, an Int level, and start and end held as Long values.
 */
package de.renvilio.wetterapppro.domain.model

data class WeatherWarning(
    val id: String,
    val level: Int,
    val eventType: String,
    val headline: String,
    val description: String,
    val start: Long,
    val end: Long,
    val region: String
)

/*
 * Holds one cached weather payload as a json string per location key, with its coordinates,
 * timezone and a timestamp.
 */
package de.renvilio.wetterapppro.data.local.entity

import androidx.room.Entity
import androidx.room.PrimaryKey

@Entity(tableName = "cached_weather")
data class CachedWeatherEntity(
    @PrimaryKey val locationKey: String,
    val locationName: String,
    val country: String?,
    val latitude: Double,
    val longitude: Double,
    val timezone: String,
    val json: String,
    val timestamp: Long
)

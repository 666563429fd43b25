/*
 * Row for a saved location; leaving id at 0 lets Room generate the key on insert, and new rows
 * start as non-default at orderIndex 0.
 */
package de.renvilio.wetterapppro.data.local.entity

import androidx.room.Entity
import androidx.room.PrimaryKey

@Entity(tableName = "locations")
data class LocationEntity(
    @PrimaryKey(autoGenerate = true) val id: Long = 0L,
    val name: String,
    val latitude: Double,
    val longitude: Double,
    val isDefault: Boolean = false,

    // Position in the user-defined sort order
    val orderIndex: Int = 0
)

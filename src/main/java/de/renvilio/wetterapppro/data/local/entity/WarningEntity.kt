/*
 * Row for one weather warning keyed by a string id; start sets the order in which warnings are
 * observed.
 */
package de.renvilio.wetterapppro.data.local.entity

import androidx.room.Entity
import androidx.room.PrimaryKey

@Entity(tableName = "warnings")
data class WarningEntity(
    @PrimaryKey val id: String,
    val level: Int,
    val eventType: String,
    val headline: String,
    val description: String,
    val start: Long,
    val end: Long,
    val region: String
)

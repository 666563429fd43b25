/*
 * Declares the Room database at schema version 2, with location, cached weather and warning
 * tables. Room generates an implementation for each DAO accessor.
 */
package de.renvilio.wetterapppro.data.local

import androidx.room.Database
import androidx.room.RoomDatabase

import de.renvilio.wetterapppro.data.local.dao.CachedWeatherDao
import de.renvilio.wetterapppro.data.local.dao.LocationDao
import de.renvilio.wetterapppro.data.local.dao.WarningDao
import de.renvilio.wetterapppro.data.local.entity.CachedWeatherEntity
import de.renvilio.wetterapppro.data.local.entity.LocationEntity
import de.renvilio.wetterapppro.data.local.entity.WarningEntity

/**
 * Version 2 matches the end version of migration1To2. Raising it requires a matching migration, or
 * Room fails when opening existing databases.
 */
@Database(
    entities = [LocationEntity::class, CachedWeatherEntity::class, WarningEntity::class],
    version = 2,
    exportSchema = false,
)
abstract class WetterDatabase : RoomDatabase() {
    abstract fun locationDao(): LocationDao
    abstract fun cachedWeatherDao(): CachedWeatherDao
    abstract fun warningDao(): WarningDao
}

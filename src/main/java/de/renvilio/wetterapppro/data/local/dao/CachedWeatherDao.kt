/*
 * Reads and writes the weather cache, keeping one row per location key.
 */
package de.renvilio.wetterapppro.data.local.dao

import androidx.room.Dao
import androidx.room.Insert
import androidx.room.OnConflictStrategy
import androidx.room.Query
import de.renvilio.wetterapppro.data.local.entity.CachedWeatherEntity

@Dao
interface CachedWeatherDao {

    /**
     * REPLACE makes a second insert under the same key overwrite the earlier row.
     */
    @Insert(onConflict = OnConflictStrategy.REPLACE)
    suspend fun insert(entity: CachedWeatherEntity)

    @Query("SELECT * FROM cached_weather WHERE locationKey = :locationKey LIMIT 1")
    suspend fun getByLocation(locationKey: String): CachedWeatherEntity?
}

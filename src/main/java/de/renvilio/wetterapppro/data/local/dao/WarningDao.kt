/*
 * Stores weather warnings and emits them sorted by start time on every table change; insertAll
 * overwrites warnings whose id already exists, and clearAll empties the table.
 */
package de.renvilio.wetterapppro.data.local.dao

import androidx.room.Dao
import androidx.room.Insert
import androidx.room.OnConflictStrategy
import androidx.room.Query
import de.renvilio.wetterapppro.data.local.entity.WarningEntity
import kotlinx.coroutines.flow.Flow

@Dao
interface WarningDao {

    @Query("SELECT * FROM warnings ORDER BY start ASC")
    fun observeAll(): Flow<List<WarningEntity>>

    @Insert(onConflict = OnConflictStrategy.REPLACE)
    suspend fun insertAll(entities: List<WarningEntity>)

    @Query("DELETE FROM warnings")
    suspend fun clearAll()
}

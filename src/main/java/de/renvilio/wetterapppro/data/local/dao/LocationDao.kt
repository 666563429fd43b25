/*
 * Reads and changes saved locations; both list reads sort by orderIndex, and observeAll emits the
 * list again whenever the table changes.
 */
package de.renvilio.wetterapppro.data.local.dao

import androidx.room.Dao
import androidx.room.Delete
import androidx.room.Insert
import androidx.room.OnConflictStrategy
import androidx.room.Query
import androidx.room.Update
import de.renvilio.wetterapppro.data.local.entity.LocationEntity
import kotlinx.coroutines.flow.Flow

@Dao
interface LocationDao {

    // Order is controlled by orderIndex
    @Query("SELECT * FROM locations ORDER BY orderIndex ASC")
    fun observeAll(): Flow<List<LocationEntity>>

    @Query("SELECT * FROM locations ORDER BY orderIndex ASC")
    suspend fun getAll(): List<LocationEntity>

    /**
     * If several rows have isDefault set, LIMIT 1 returns one of them in no set order;
     * clearDefaults unflags every row.
     */
    @Query("SELECT * FROM locations WHERE isDefault = 1 LIMIT 1")
    suspend fun getDefault(): LocationEntity?

    @Query("SELECT * FROM locations WHERE id = :id LIMIT 1")
    suspend fun getById(id: Long): LocationEntity?

    @Insert(onConflict = OnConflictStrategy.REPLACE)
    suspend fun insert(entity: LocationEntity): Long

    @Update
    suspend fun update(entity: LocationEntity)

    @Delete
    suspend fun delete(entity: LocationEntity)

    @Query("UPDATE locations SET isDefault = 0")
    suspend fun clearDefaults()

    /**
     * Changes only orderIndex; an id with no row matches nothing.
     */
    @Query("UPDATE locations SET orderIndex = :index WHERE id = :id")
    suspend fun setOrderIndex(id: Long, index: Int)
}

package de.renvilio.wetterapppro.data.repository

import de.renvilio.wetterapppro.data.local.WetterDatabase
import de.renvilio.wetterapppro.data.local.entity.LocationEntity
import de.renvilio.wetterapppro.domain.model.WeatherLocation
import javax.inject.Inject
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.map

/** Beobachtet gespeicherte Orte. */
class LocationRepository @Inject constructor(
    db: WetterDatabase,
) {
    private val dao = db.locationDao()

    /**
     * Every list the DAO emits is converted entry by entry, keeping its order.
     */
    fun observeAll(): Flow<List<WeatherLocation>> =
        dao.observeAll().map { list -> list.map { it.toDomain() } }

    /**
     * Copies fields one-to-one, so a field added to either type must be mapped here.
     */
    private fun LocationEntity.toDomain() = WeatherLocation(
        id = id,
        name = name,
        latitude = latitude,
        longitude = longitude,
        isDefault = isDefault,
        orderIndex = orderIndex,
    )
}

/*
 * Reads all stored locations from the DAO, maps them to domain objects and exposes them as a state
 * flow that begins at Loading. Construction starts the first read, and refresh can run it again.
 * Any exception thrown during the read becomes Error.
 */
package de.renvilio.wetterapppro.ui.locations

import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import de.renvilio.wetterapppro.data.local.dao.LocationDao
import de.renvilio.wetterapppro.domain.model.WeatherLocation
import dagger.hilt.android.lifecycle.HiltViewModel
import javax.inject.Inject
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.launch

@HiltViewModel
class LocationsViewModel @Inject constructor(
    private val dao: LocationDao
) : ViewModel() {

    private val _state = MutableStateFlow<LocationsUiState>(LocationsUiState.Loading)
    val state: StateFlow<LocationsUiState> = _state

    init { refresh() }

    fun refresh() {
        viewModelScope.launch {
            try {
                // Saved places in their sort order, copied field for field.
                _state.value = LocationsUiState.Success(dao.getAll().map {
                    WeatherLocation(it.id, it.name, it.latitude, it.longitude, it.isDefault, it.orderIndex)
                })
            } catch (e: Exception) {
                // A null exception message falls back to a fixed text, so Error always carries a
                // string.
                _state.value = LocationsUiState.Error(e.message ?: "Unbekannt")
            }
        }
    }
}

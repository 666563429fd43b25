/*
 * The three states of the saved-locations list: loading, the loaded locations (possibly empty), or
 * an error message.
 */
package de.renvilio.wetterapppro.ui.locations

import de.renvilio.wetterapppro.domain.model.WeatherLocation

sealed interface LocationsUiState {
    object Loading : LocationsUiState
    data class Success(val locations: List<WeatherLocation>) : LocationsUiState
    data class Error(val message: String) : LocationsUiState
}

/*
 * Home screen states, where Success and Cached keep the whole WeatherResult, not just one list.
 */
package de.renvilio.wetterapppro.ui.home

import de.renvilio.wetterapppro.data.repository.WeatherResult

sealed interface HomeUiState {
    data object Loading : HomeUiState
    data class Success(val result: WeatherResult) : HomeUiState
    data class Cached(val result: WeatherResult) : HomeUiState
    data class Error(val message: String) : HomeUiState
}

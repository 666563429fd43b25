/*
 * Daily screen states: a forecast list marked fresh (Success) or from cache (Cached), a loading
 * marker, or an error message.
 */
package de.renvilio.wetterapppro.ui.daily

import de.renvilio.wetterapppro.domain.model.DailyForecast

sealed interface DailyUiState {
    data object Loading : DailyUiState
    data class Success(val daily: List<DailyForecast>) : DailyUiState
    data class Cached(val daily: List<DailyForecast>) : DailyUiState
    data class Error(val message: String) : DailyUiState
}

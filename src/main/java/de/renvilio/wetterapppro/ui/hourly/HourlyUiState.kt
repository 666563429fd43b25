/*
 * The four states the hourly view can show: loading, fresh or cached hourly forecasts, or an error
 * message.
 */
package de.renvilio.wetterapppro.ui.hourly

import de.renvilio.wetterapppro.domain.model.HourlyForecast

sealed interface HourlyUiState {
    object Loading : HourlyUiState
    data class Success(val hourly: List<HourlyForecast>) : HourlyUiState
    data class Cached(val hourly: List<HourlyForecast>) : HourlyUiState
    data class Error(val message: String) : HourlyUiState
}

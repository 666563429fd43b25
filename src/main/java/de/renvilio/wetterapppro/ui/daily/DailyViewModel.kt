/*
 * Loads a location's weather through the repository and exposes only its daily forecast as a
 * DailyUiState stream. The state starts as Loading and is replaced when a load finishes. Later
 * calls to load do not reset it to Loading first.
 */
package de.renvilio.wetterapppro.ui.daily

import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import de.renvilio.wetterapppro.data.repository.WeatherRepository
import dagger.hilt.android.lifecycle.HiltViewModel
import javax.inject.Inject
import kotlinx.coroutines.CancellationException
import kotlinx.coroutines.Job
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.launch

@HiltViewModel
class DailyViewModel @Inject constructor(
    private val weatherRepo: WeatherRepository
) : ViewModel() {

    private val _state = MutableStateFlow<DailyUiState>(DailyUiState.Loading)
    val state: StateFlow<DailyUiState> = _state

    private var loadJob: Job? = null

    fun load(locationId: Long?) {
        // Each call cancels the earlier load, so only the last call sets the state.
        loadJob?.cancel()
        loadJob = viewModelScope.launch {
            try {
                val result = weatherRepo.loadWeather(locationId)
                // fromCache picks Cached over Success, and both hold the same daily list.
                _state.value = if (result.fromCache)
                    DailyUiState.Cached(result.daily)
                else
                    DailyUiState.Success(result.daily)
            } catch (e: CancellationException) {
                // Rethrown so that a load cancelled by a newer call ends quietly instead of
                // showing an error.
                throw e
            } catch (e: Exception) {
                _state.value = DailyUiState.Error("Fehler")
            }
        }
    }
}

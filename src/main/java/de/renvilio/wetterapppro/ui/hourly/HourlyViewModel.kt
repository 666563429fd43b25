/*
 * Loads weather for a location id through the repository and publishes its hourly list as a state
 * flow that starts at Loading. Each call to load cancels the running job before starting its own.
 * The result becomes Cached or Success according to its cache flag, and any other exception
 * becomes Error.
 */
package de.renvilio.wetterapppro.ui.hourly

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
class HourlyViewModel @Inject constructor(
    private val weatherRepo: WeatherRepository
) : ViewModel() {

    private val _state = MutableStateFlow<HourlyUiState>(HourlyUiState.Loading)
    val state: StateFlow<HourlyUiState> = _state

    private var loadJob: Job? = null

    fun load(locationId: Long?) {
        // A new id cancels the earlier load, so its late result cannot replace this one.
        loadJob?.cancel()
        loadJob = viewModelScope.launch {
            try {
                val res = weatherRepo.loadWeather(locationId)
                _state.value = if (res.fromCache) {
                    HourlyUiState.Cached(res.hourly)
                } else {
                    HourlyUiState.Success(res.hourly)
                }
            } catch (e: CancellationException) {
                // Rethrown so that cancellation by a newer load, or the end of the scope, stops
                // the coroutine instead of the catch below turning it into Error.
                throw e
            } catch (e: Exception) {
                _state.value = HourlyUiState.Error("Fehler")
            }
        }
    }
}

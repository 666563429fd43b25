package de.renvilio.wetterapppro.ui.home

import android.content.Context
import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import dagger.hilt.android.qualifiers.ApplicationContext
import de.renvilio.wetterapppro.data.location.CurrentLocationProvider
import de.renvilio.wetterapppro.data.repository.AirQualityData
import de.renvilio.wetterapppro.data.repository.WeatherRepository
import de.renvilio.wetterapppro.widget.WidgetDataStore
import de.renvilio.wetterapppro.widget.updateWeatherWidgets
import dagger.hilt.android.lifecycle.HiltViewModel
import javax.inject.Inject
import kotlinx.coroutines.CancellationException
import kotlinx.coroutines.Job
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.launch

// Hilt injiziert diese Klasse - im Konstruktor stehen alle Abhängigkeiten.
// @Inject constructor sagt Hilt automatisch welche Objekte hier nötig sind.
// weatherRepo: liest Wetterdaten
// locationProvider: liest GPS-Standort
// context: brauchen wir um Widgets zu aktualisieren
@HiltViewModel
class HomeViewModel @Inject constructor(
    private val weatherRepo: WeatherRepository,
    private val locationProvider: CurrentLocationProvider,
    @ApplicationContext private val context: Context
) : ViewModel() {

    // Privater State - nur das ViewModel darf ihn verändern
    private val _state = MutableStateFlow<HomeUiState>(HomeUiState.Loading)

    // Öffentlicher State - die UI liest nur diesen, nie _state direkt
    val state: StateFlow<HomeUiState> = _state

    // Luftqualitätsdaten - können null sein
    private val _airQuality = MutableStateFlow<AirQualityData?>(null)
    val airQuality: StateFlow<AirQualityData?> = _airQuality

    // Wird true gesetzt während Luftqualität geladen wird
    private val _airQualityLoading = MutableStateFlow(false)
    val airQualityLoading: StateFlow<Boolean> = _airQualityLoading

    // Lädt Wetter für den aktuellen GPS-Standort
    fun loadCurrentLocation() {
        // launch{} startet einen Hintergrundjob der nicht blockiert
        viewModelScope.launch {
            // Each call resets the state to Loading, so a previous result or error disappears
            // until this run finishes.
            _state.value = HomeUiState.Loading  // UI zeigt Ladekreis
            try {
                // GPS holen
                val loc = locationProvider.currentLocation()
                // Without a location fix, the repository is called with no coordinates instead of
                // failing.
                val result = if (loc != null) {
                    // GPS gefunden - Wetter für diese Koordinaten laden
                    weatherRepo.loadWeather(
                        null,           // keine locationId - es ist ein direkter Standort
                        loc.latitude,
                        loc.longitude,
                        loc.locationName,
                        loc.country
                    )
                } else {
                    // Kein GPS-Signal - ohne Koordinaten laden als Fallback
                    weatherRepo.loadWeather(null)
                }
                // A cached result becomes Cached rather than Success, so the UI can tell the two
                // apart.
                _state.value = if (result.fromCache) HomeUiState.Cached(result)
                               else HomeUiState.Success(result)
                // Widget aktualisieren und Luftqualität laden
                result.weather?.let {
                    // Widgets and air quality are refreshed only when weather data exists. Only
                    // this path updates the widgets.
                    WidgetDataStore.save(context, result)
                    updateWeatherWidgets(context)
                    loadAirQuality(it.latitude, it.longitude, it.timezone)
                }
            } catch (e: Exception) {
                // Uses the exception's message and falls back to a fixed text when it is null.
                _state.value = HomeUiState.Error(e.message ?: "Standortwetter konnte nicht geladen werden.")
            }
        }
    }

    private var loadJob: Job? = null

    // Lädt Wetter für einen bestimmten Standort mit gegebener ID
    fun load(locationId: Long?) {
        // Unlike the other loaders, the state is not set to Loading, so the old content stays
        // visible until the result arrives. A new id cancels the earlier load.
        loadJob?.cancel()
        loadJob = viewModelScope.launch {
            try {
                val result = weatherRepo.loadWeather(locationId)
                _state.value = if (result.fromCache) HomeUiState.Cached(result)
                               else HomeUiState.Success(result)
                // Luftqualität für die Koordinaten laden
                result.weather?.let { loadAirQuality(it.latitude, it.longitude, it.timezone) }
            } catch (e: CancellationException) {
                throw e
            } catch (e: Exception) {
                _state.value = HomeUiState.Error(e.message ?: "Fehler")
            }
        }
    }

    // Lädt Luftqualitätsdaten separat - wird nach Wetterdaten aufgerufen
    private fun loadAirQuality(lat: Double, lon: Double, timezone: String) {
        // Each call starts its own job without cancelling earlier ones. Whichever request finishes
        // last sets the value and the flag.
        viewModelScope.launch {
            // Alten Wert löschen und Ladeanzeige starten
            _airQuality.value = null
            _airQualityLoading.value = true
            val result = weatherRepo.getAirQuality(lat, lon, timezone)
            // Ergebnis in den Flow schreiben - UI wird automatisch aktualisiert
            _airQuality.value = result
            // The flag is cleared only after the value is written.
            _airQualityLoading.value = false
        }
    }

    // Sucht einen Ort nach Namen und lädt das Wetter direkt
    fun searchAndLoad(cityName: String) {
        viewModelScope.launch {
            // UI zeigt Ladekreis
            _state.value = HomeUiState.Loading
            // Alte Luftqualitätsdaten löschen
            _airQuality.value = null
            // The loading flag is raised before geocoding. Every exit that skips loadAirQuality
            // (not found, no weather, exception) must clear it again.
            _airQualityLoading.value = true
            try {
                // Ort über Geocoding suchen
                val geo = weatherRepo.searchLocation(cityName)
                // Kein Ort gefunden (ungültiger Name) - freundliche Meldung statt Exception
                if (geo == null) {
                    _airQualityLoading.value = false
                    _state.value = HomeUiState.Error("Ort wurde nicht gefunden.")
                    // Leaves only this coroutine. The weather request is skipped.
                    return@launch
                }
                // Wetter für die gefundenen Koordinaten laden
                val result = weatherRepo.loadWeather(
                    locationId = 0,
                    lat = geo.latitude,
                    lon = geo.longitude,
                    locationName = geo.locationName,
                    country = geo.country
                )
                _state.value = if (result.fromCache) HomeUiState.Cached(result)
                               else HomeUiState.Success(result)
                // Luftqualität laden
                result.weather?.let { loadAirQuality(it.latitude, it.longitude, it.timezone) }
                    ?: run { _airQualityLoading.value = false } // stoppt Ladekreis bei null
            } catch (e: Exception) {
                // Fehler - neutrale Meldung ohne Interna anzeigen
                _airQualityLoading.value = false
                // Shows a fixed text and never the exception's message.
                _state.value = HomeUiState.Error("Wetterdaten konnten nicht geladen werden.")
            }
        }
    }
}

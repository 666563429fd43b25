/*
 * Home screen with a place search, the current weather, an air-quality line and buttons to the
 * other routes. It collects three StateFlows of HomeViewModel. A LaunchedEffect keyed on the place
 * id starts the loads, and it asks for location permission once before the device position is
 * loaded. Navigation leaves through callbacks to the root, and all numbers use German formatting
 * through String.de.
 */
package de.renvilio.wetterapppro.ui.home

import android.Manifest
import androidx.activity.compose.rememberLauncherForActivityResult
import androidx.activity.result.contract.ActivityResultContracts
import androidx.compose.foundation.Image
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.verticalScroll
import androidx.compose.material3.Button
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.saveable.rememberSaveable
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.unit.dp
import androidx.hilt.navigation.compose.hiltViewModel
import de.renvilio.wetterapppro.data.repository.WeatherResult
import de.renvilio.wetterapppro.navigation.Routes
import de.renvilio.wetterapppro.util.WeatherCodeMapper
import java.util.Locale

@Composable
fun HomeScreen(
    locationId: Long?,
    onSearch: () -> Unit,
    onNavigate: (String) -> Unit,
    viewModel: HomeViewModel = hiltViewModel(),
) {
    val state by viewModel.state.collectAsState()
    val airQuality by viewModel.airQuality.collectAsState()
    val airQualityLoading by viewModel.airQualityLoading.collectAsState()
    var query by rememberSaveable { mutableStateOf("") }
    // Standort erst nach der Berechtigungsabfrage laden, ob erlaubt oder nicht.
    val permission = rememberLauncherForActivityResult(ActivityResultContracts.RequestMultiplePermissions()) {
        viewModel.loadCurrentLocation()
    }
    // Because asked is saved, the permission dialog is launched at most once, even when locationId
    // later goes back to null after a search.
    var asked by rememberSaveable { mutableStateOf(false) }
    // A non-null id loads that saved place. A null id with asked already true does nothing here,
    // since searchAndLoad or the earlier location load supplies the state.
    LaunchedEffect(locationId) {
        if (locationId != null) viewModel.load(locationId)
        else if (!asked) {
            asked = true
            permission.launch(arrayOf(Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION))
        }
    }

    Column(modifier = Modifier.padding(16.dp).verticalScroll(rememberScrollState())) {
        Row(verticalAlignment = Alignment.CenterVertically) {
            OutlinedTextField(query, { query = it }, label = { Text("Ort suchen") }, modifier = Modifier.weight(1f))
            // onSearch clears the root's saved-place id first, so home no longer holds a stale id
            // while searchAndLoad fills the state with the searched place.
            Button(onClick = { onSearch(); viewModel.searchAndLoad(query) }, modifier = Modifier.padding(start = 8.dp)) { Text("Suchen") }
        }
        when (val s = state) {
            is HomeUiState.Loading -> Text("Lade Wetterdaten...")
            is HomeUiState.Error -> Text("Fehler: ${s.message}")
            is HomeUiState.Success -> CurrentWeather(s.result)
            is HomeUiState.Cached -> {
                Text("Zwischengespeicherte Daten (offline)")
                CurrentWeather(s.result)
            }
        }
        // A local copy is needed because the delegated property cannot be smart-cast to non-null
        // inside when.
        val air = airQuality
        // Loading takes priority over an older value. With neither loading nor data, nothing is
        // drawn.
        when {
            airQualityLoading -> Text("Lade Luftqualität...")
            air != null -> {
                // toInt truncates, so an index of 41.9 shows as 41.
                Text("Luftqualität (EAQI): ${air.aqi.toInt()}")
                // Absent pollutants are dropped before joining. With pm25 12.34, pm10 null and no2
                // 8.0 the line reads "PM2.5: 12,3 µg/m³ · NO2: 8,0 µg/m³".
                Text(listOfNotNull(air.pm25?.let { "PM2.5: %.1f µg/m³".de(it) }, air.pm10?.let { "PM10: %.1f µg/m³".de(it) },
                    air.no2?.let { "NO2: %.1f µg/m³".de(it) }).joinToString(" · "))
            }
        }
        listOf("Stündlich" to Routes.HOURLY, "Täglich" to Routes.DAILY, "Karte" to Routes.MAP, "Warnungen" to Routes.WARNINGS,
            "Orte" to Routes.LOCATIONS, "Einstellungen" to Routes.SETTINGS).forEach { (label, route) ->
            TextButton(onClick = { onNavigate(route) }) { Text(label) }
        }
    }
}

/**
 * Uses the German locale, so decimals get a comma: "%.1f °C".de(21.56) gives "21,6 °C".
 */
private fun String.de(value: Double) = String.format(Locale.GERMANY, this, value)

@Composable
private fun CurrentWeather(result: WeatherResult) {
    // Text returns Unit, so returning it draws the notice and leaves the composable when there is
    // no weather.
    val w = result.weather ?: return Text("Keine Wetterdaten verfügbar.")
    Text(w.locationName)
    Row(verticalAlignment = Alignment.CenterVertically) {
        Image(painterResource(WeatherCodeMapper.iconResource(w.weatherCode)), w.weatherDescription, Modifier.size(48.dp))
        Text("%.1f °C".de(w.temperature), modifier = Modifier.padding(start = 8.dp))
    }
    Text("${w.weatherDescription} · Gefühlt ${"%.1f °C".de(w.feelsLike)}")
    Text("Luftfeuchtigkeit: ${w.humidity} % · Wind: ${"%.1f m/s".de(w.windSpeed)} · Luftdruck: ${"%.0f hPa".de(w.pressure)}")
    w.uvIndex?.let { Text("UV-Index: %.1f".de(it)) }
    // The value is divided by 1000 for kilometres, so 24140.0 shows as "Sichtweite: 24,1 km".
    w.visibility?.let { Text("Sichtweite: %.1f km".de(it / 1000)) }
}

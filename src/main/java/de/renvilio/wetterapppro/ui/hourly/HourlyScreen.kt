/*
 * Shows an hourly forecast: the screen collects the view model's state, asks it to load data for
 * the given location, and renders a loading text, an error text or a horizontal row of hour
 * columns.
 */
package de.renvilio.wetterapppro.ui.hourly

import androidx.compose.foundation.Image
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyRow
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.ui.Modifier
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.unit.dp
import androidx.hilt.navigation.compose.hiltViewModel
import de.renvilio.wetterapppro.domain.model.HourlyForecast
import de.renvilio.wetterapppro.util.WeatherCodeMapper
import java.util.Locale

@Composable
fun HourlyScreen(viewModel: HourlyViewModel = hiltViewModel(), locationId: Long? = null) {
    val state by viewModel.state.collectAsState()

    // Keyed on locationId, so load runs on first composition and again only when the id changes; a
    // null id is passed on unchanged.
    LaunchedEffect(locationId) { viewModel.load(locationId) }

    Column(modifier = Modifier.padding(8.dp)) {
        when (val s = state) {
            is HourlyUiState.Loading -> Text("Lade Stunden-Vorhersage...")
            is HourlyUiState.Error -> Text("Fehler: ${s.message}")
            is HourlyUiState.Success -> HourlyList(s.hourly, false)
            is HourlyUiState.Cached -> HourlyList(s.hourly, true)
        }
    }
}

@Composable
private fun HourlyList(list: List<HourlyForecast>, cached: Boolean) {
    LazyRow {
        // Each item gets the whole list plus its index and picks its own entry.
        items(list.size) { index ->
            HourlyItem(list, index)
        }
    }
}

// Eine Stunde: Uhrzeit, Temperatur, Symbol, Beschreibung, Niederschlag und Wind.
@Composable
private fun HourlyItem(list: List<HourlyForecast>, index: Int) {
    val hour = list[index]
    Column(modifier = Modifier.padding(8.dp)) {
        // Shows only the last five characters of the time string.
        Text(hour.time.takeLast(5))
        Text(String.format(Locale.GERMANY, "%.0f°", hour.temperature))
        Image(painterResource(WeatherCodeMapper.iconResource(hour.weatherCode)), hour.weatherDescription, Modifier.size(32.dp))
        Text(hour.weatherDescription)
        // Missing precipitation values print as zero, and %% yields a literal percent sign; German
        // locale uses comma decimals, so 2.46 mm shows as 2,5 mm.
        Text(String.format(Locale.GERMANY, "%.0f %% · %.1f mm", hour.precipitation ?: 0.0, hour.precipitationMm ?: 0.0))
        Text(String.format(Locale.GERMANY, "%.1f m/s", hour.windSpeed))
    }
}

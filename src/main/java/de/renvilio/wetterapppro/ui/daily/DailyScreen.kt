/*
 * Shows a daily forecast for an optional location id, driven by the state flow of a Hilt-provided
 * DailyViewModel. The screen asks the view model to load, then shows a loading or error text, or a
 * LazyColumn with one row per DailyForecast entry. The Success and Cached states both render
 * through the same list code.
 */
package de.renvilio.wetterapppro.ui.daily

import androidx.compose.foundation.Image
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.LazyListScope
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.unit.dp
import androidx.hilt.navigation.compose.hiltViewModel
import de.renvilio.wetterapppro.domain.model.DailyForecast
import de.renvilio.wetterapppro.util.WeatherCodeMapper
import java.util.Locale

@Composable
fun DailyScreen(
    viewModel: DailyViewModel = hiltViewModel(),
    locationId: Long? = null
) {
    val state by viewModel.state.collectAsState()
    // Keyed on locationId, so load runs on first composition and again only when the id changes,
    // not on every recomposition.
    LaunchedEffect(locationId){
        viewModel.load(locationId)
    }

    Column(
        modifier = Modifier.padding(8.dp),
        verticalArrangement = Arrangement.Top,
        horizontalAlignment = Alignment.Start
    ){
        // Binding state to s lets the smart cast reach message and daily inside each branch.
        when (val s = state) {
            is DailyUiState.Loading -> Text("Lade Tages-Vorhersage...")
            is DailyUiState.Error -> Text("Fehler: ${s.message}")
            is DailyUiState.Success -> {
                DailyList(s.daily, cached = false)
            }
            is DailyUiState.Cached -> {
                DailyList(s.daily, cached = true)
            }
        }
    }
}

@Composable
private fun DailyList(list: List<DailyForecast>, cached: Boolean) {
    // closure ist in remember verpackt, damit kein neuen Lambda instance zu jeder Recomposition kreiert wird
    val content = remember<LazyListScope.() -> Unit>(list) {
        {
            // Items are addressed by index, so idx always stays between 0 and list.size minus one,
            // and list[idx] below stays in bounds.
            items(list.size) { idx ->
                dailyListItem(list, idx)
            }
        }
    }

    LazyColumn(content = content)
}

// Ein Tag: Datum, Symbol, Beschreibung, Höchst-/Tiefstwert, Niederschlag und Wind.
@Composable
private fun dailyListItem(list: List<DailyForecast>, idx: Int) {
    val day = list[idx]
    Row(modifier = Modifier.padding(vertical = 4.dp), verticalAlignment = Alignment.CenterVertically) {
        Text(day.time, modifier = Modifier.padding(end = 8.dp))
        Image(painterResource(WeatherCodeMapper.iconResource(day.weatherCode)), day.weatherDescription, Modifier.size(32.dp))
        Column(modifier = Modifier.padding(start = 8.dp)) {
            Text(day.weatherDescription)
            // Locale.GERMANY gives comma decimals. For example, max 21.6, min 12.3, null
            // precipitation and wind 3.4 render as "22° / 12° · 0 % · 3,4 m/s", with %% producing
            // a literal percent sign.
            Text(String.format(Locale.GERMANY, "%.0f° / %.0f° · %.0f %% · %.1f m/s",
                day.maxTemp, day.minTemp, day.precipitation ?: 0.0, day.windSpeed))
        }
    }
}

/*
 * Turns the locations view model's state into a padded column under a fixed heading. It shows a
 * loading line, an error line with the message, an empty notice, or one button per location in
 * list order.
 */
package de.renvilio.wetterapppro.ui.locations

import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.padding
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp
import androidx.hilt.navigation.compose.hiltViewModel

/**
 * Lists the places saved in Room under its heading; choosing one hands its id to onSelect.
 */
@Composable
fun LocationsScreen(
    viewModel: LocationsViewModel = hiltViewModel(),
    onSelect: (Long) -> Unit = {},
) {
    // Collected as Compose state, so each new value from the view model's flow recomposes the
    // column below.
    val state by viewModel.state.collectAsState()
    Column(modifier = Modifier.padding(16.dp)) {
        Text("Orte verwalten")
        // Binding the value to s lets the smart cast reach message and locations, which the
        // delegated property itself does not allow.
        when (val s = state) {
            is LocationsUiState.Loading -> Text("Lade Orte...")
            is LocationsUiState.Error -> Text("Fehler: ${s.message}")
            is LocationsUiState.Success ->
                if (s.locations.isEmpty()) Text("Keine gespeicherten Orte.")
                else s.locations.forEach { location ->
                    TextButton(onClick = { onSelect(location.id) }) { Text(location.name) }
                }
        }
    }
}

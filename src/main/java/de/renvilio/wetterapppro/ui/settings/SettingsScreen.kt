/*
 * Read-only settings view backed by SettingsRepository's observe flow, plus a button that runs the
 * update check in a coroutine. The rows appear only after the flow's first emission. The update
 * message is set to a progress text at once and later replaced by the check's result.
 */
package de.renvilio.wetterapppro.ui.settings

import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.padding
import androidx.compose.material3.Button
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.runtime.setValue
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.unit.dp
import de.renvilio.wetterapppro.data.settings.SettingsRepository
import de.renvilio.wetterapppro.update.AppUpdateManager
import kotlinx.coroutines.launch

/**
 * Shows the WeatherSettings of the "settings" DataStore; a fresh install shows the defaults. The
 * update button shows the message that the update check returns.
 */
@Composable
fun SettingsScreen() {
    val context = LocalContext.current
    // Remembered so that recompositions reuse one repository, built on the application context.
    val repository = remember { SettingsRepository(context.applicationContext) }
    val scope = rememberCoroutineScope()
    var updateMessage by remember { mutableStateOf<String?>(null) }
    // null means the DataStore has not emitted yet, and it drives the loading line below.
    val settings by repository.observe.collectAsState(initial = null)
    fun onOff(value: Boolean) = if (value) "an" else "aus"

    Column(modifier = Modifier.padding(16.dp)) {
        Text("Einstellungen")
        Button(onClick = {
            updateMessage = "Suche nach Updates..."
            scope.launch { updateMessage = AppUpdateManager.checkAndStartInstallation(context) }
        }) { Text("Nach Updates suchen") }
        updateMessage?.let { Text(it) }
        // Returning Text from the Column lambda draws the loading line and skips the rows, while
        // the update button above is shown either way.
        val s = settings ?: return@Column Text("Lade Einstellungen...")
        Text("Temperatureinheit: ${s.temperatureUnit}")
        Text("Windeinheit: ${s.windUnit}")
        Text("Luftdruckeinheit: ${s.pressureUnit}")
        Text("Aktualisierung: alle ${s.updateIntervalMinutes} Minuten")
        Text("Hintergrund-Aktualisierung: ${onOff(s.backgroundUpdates)}")
        Text("Aktueller Standort: ${onOff(s.useCurrentLocation)}")
        Text("Warnungen: ${s.warningTypes.joinToString()}")
        Text("24-Stunden-Format: ${onOff(s.timeFormat24h)}")
        // Stored as a fraction: 0.5 shows "50 %", and toInt truncates 0.999 to "99 %".
        Text("Widget-Transparenz: ${(s.widgetTransparency * 100).toInt()} %")
    }
}

/*
 * Glance content of the home-screen weather widget. It renders a snapshot from WidgetDataStore and
 * re-reads it whenever that store's SharedPreferences file changes, so a running session redraws
 * after each save. Writers store the data, and updateWeatherWidgets then asks Glance to refresh
 * every placed widget.
 */
package de.renvilio.wetterapppro.widget

import android.content.Context
import android.content.SharedPreferences
import androidx.compose.runtime.Composable
import androidx.compose.runtime.DisposableEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import androidx.glance.GlanceModifier
import androidx.glance.Image
import androidx.glance.ImageProvider
import androidx.glance.LocalContext
import androidx.glance.appwidget.updateAll
import androidx.glance.background
import androidx.glance.layout.Column
import androidx.glance.layout.Row
import androidx.glance.layout.fillMaxSize
import androidx.glance.layout.padding
import androidx.glance.layout.size
import androidx.glance.text.FontWeight
import androidx.glance.text.Text
import androidx.glance.text.TextStyle
import androidx.glance.unit.ColorProvider

/**
 * Shows what WidgetDataStore holds, or its placeholders before the first save.
 */
@Composable
fun WeatherWidgetContent() {
    val context = LocalContext.current
    // Read once when the session composes; later values arrive only through the listener below.
    var data by remember { mutableStateOf(WidgetDataStore.read(context)) }
    // A running widget session recomposes only when state changes, so each save is read anew.
    DisposableEffect(context) {
        // This is the same file that WidgetDataStore.NAME names, so any write there fires the
        // listener.
        val prefs = context.getSharedPreferences(WidgetDataStore.NAME, Context.MODE_PRIVATE)
        // The changed key is ignored; every change re-reads the whole snapshot.
        val listener = SharedPreferences.OnSharedPreferenceChangeListener { _, _ -> data = WidgetDataStore.read(context) }
        prefs.registerOnSharedPreferenceChangeListener(listener)
        // SharedPreferences holds listeners only weakly, so the listener stays reachable through
        // this onDispose lambda until the effect ends.
        onDispose { prefs.unregisterOnSharedPreferenceChangeListener(listener) }
    }
    val white = TextStyle(color = ColorProvider(Color.White))
    // background and icon are drawable resource ids used directly as images.
    Column(modifier = GlanceModifier.fillMaxSize().background(ImageProvider(data.background)).padding(12.dp)) {
        Text(data.location, style = white.copy(fontWeight = FontWeight.Bold))
        Row {
            Image(ImageProvider(data.icon), contentDescription = data.description, modifier = GlanceModifier.size(40.dp))
            Text(data.temperature, style = white.copy(fontSize = 28.sp))
        }
        Text("${data.description} · Gefühlt ${data.feelsLike} · Wind ${data.wind}", style = white)
        Text("H ${data.high} / T ${data.low} · ↑ ${data.sunrise} ↓ ${data.sunset}", style = white)
        Row {
            data.forecasts.forEach { day ->
                Column(modifier = GlanceModifier.padding(end = 6.dp)) {
                    // Shows only the last five characters of the date string, such as the
                    // month-day tail of a yyyy-MM-dd value.
                    Text(day.date.takeLast(5), style = white)
                    Image(ImageProvider(day.icon), contentDescription = null, modifier = GlanceModifier.size(20.dp))
                    Text("${day.high}/${day.low}", style = white)
                }
            }
        }
    }
}

/** Redraws every placed WeatherWidget from the stored data. */
suspend fun updateWeatherWidgets(context: Context) {
    // updateAll redraws only widgets that are placed; with none placed it does nothing.
    WeatherWidget().updateAll(context)
}

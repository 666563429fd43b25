/*
 * Reads the app's settings from the shared preferences DataStore and turns each stored snapshot
 * into a WeatherSettings value. Missing or unrecognised entries are replaced by fixed defaults.
 * The pressure unit and warning types never depend on stored data.
 */
package de.renvilio.wetterapppro.data.settings

import android.content.Context
import androidx.datastore.preferences.core.booleanPreferencesKey
import androidx.datastore.preferences.core.floatPreferencesKey
import androidx.datastore.preferences.core.intPreferencesKey
import androidx.datastore.preferences.core.longPreferencesKey
import androidx.datastore.preferences.core.stringSetPreferencesKey
import de.renvilio.wetterapppro.domain.model.PressureUnit
import de.renvilio.wetterapppro.domain.model.TempUnit
import de.renvilio.wetterapppro.domain.model.WarningType
import de.renvilio.wetterapppro.domain.model.WeatherSettings
import de.renvilio.wetterapppro.domain.model.WindUnit
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.map

class SettingsRepository(context: Context) {

    /**
     * This is the single instance from the Context extension, so repositories built from any
     * Context read the same settings store.
     */
    private val dataStore = context.settingsDataStore

    private val DEFAULT_LOC_KEY        = longPreferencesKey("default_location_id")
    private val USE_CURRENT_KEY        = booleanPreferencesKey("use_current_location")
    // Only the first element of the stored set is read
    private val TEMP_UNIT_KEY          = stringSetPreferencesKey("temp_unit")
    /**
     * Stored as a set like the temperature unit; only the first element is read, so the set's
     * iteration order decides the unit when several values are present.
     */
    private val WIND_UNIT_KEY          = stringSetPreferencesKey("wind_unit")
    private val UPDATE_INTERVAL_KEY    = intPreferencesKey("update_interval")
    private val BACKGROUND_KEY         = booleanPreferencesKey("background_updates")
    private val TIME_24H_KEY           = booleanPreferencesKey("time_24h")
    private val WIDGET_TRANS_KEY       = floatPreferencesKey("widget_transparency")

    /**
     * Nothing is read until the flow is collected; each DataStore emission is mapped into a fresh
     * WeatherSettings.
     */
    val observe: Flow<WeatherSettings> = dataStore.data.map { prefs ->
        // Unknown stored values fall back to the default unit
        val tUnit = when (prefs[TEMP_UNIT_KEY]?.firstOrNull() ?: "CELSIUS") {
            "FAHRENHEIT" -> TempUnit.FAHRENHEIT
            else -> TempUnit.CELSIUS
        }
        // Matching is case-sensitive: a stored set {"MPH"} gives MPH, while {"mph"} or an empty
        // set falls back to KMH, because firstOrNull returns null and the default string is used.
        val wUnit = when (prefs[WIND_UNIT_KEY]?.firstOrNull() ?: "KMH") {
            "MS" -> WindUnit.MS
            "MPH" -> WindUnit.MPH
            else -> WindUnit.KMH
        }
        // When keys are absent, the default location id stays null, current location is off,
        // updates run every 60 minutes, background updates and 24-hour time are on, and
        // transparency is 0.5.
        WeatherSettings(
            defaultLocationId = prefs[DEFAULT_LOC_KEY],
            useCurrentLocation = prefs[USE_CURRENT_KEY] ?: false,
            temperatureUnit = tUnit,
            windUnit = wUnit,
            pressureUnit = PressureUnit.HPA,
            updateIntervalMinutes = prefs[UPDATE_INTERVAL_KEY] ?: 60,
            backgroundUpdates = prefs[BACKGROUND_KEY] ?: true,
            warningTypes = setOf(WarningType.STORM, WarningType.RAIN, WarningType.SNOW),
            timeFormat24h = prefs[TIME_24H_KEY] ?: true,
            widgetTransparency = prefs[WIDGET_TRANS_KEY] ?: 0.5f,
        )
    }
}

/*
 * Gives each Context access to one shared preferences DataStore named settings.
 */
package de.renvilio.wetterapppro.data.settings

import android.content.Context
import androidx.datastore.preferences.preferencesDataStore

internal val Context.settingsDataStore by preferencesDataStore(name = "settings")

/*
 * Root navigation host. Home holds the selected saved-place id. The other routes get it as a
 * navigation argument, while the map reads the home view model's state instead. Picking a place in
 * the locations screen sets the id and pops back to home; a search clears it. The id outlives
 * configuration changes through rememberSaveable, and every route renders inside the app theme.
 */
package de.renvilio.wetterapppro.ui

import androidx.compose.foundation.layout.Column
import androidx.compose.runtime.Composable
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.saveable.rememberSaveable
import androidx.compose.runtime.setValue
import androidx.hilt.navigation.compose.hiltViewModel
import androidx.navigation.NavBackStackEntry
import androidx.navigation.compose.NavHost
import androidx.navigation.compose.composable
import androidx.navigation.compose.rememberNavController
import de.renvilio.wetterapppro.navigation.Routes
import de.renvilio.wetterapppro.ui.daily.DailyScreen
import de.renvilio.wetterapppro.ui.home.HomeScreen
import de.renvilio.wetterapppro.ui.home.HomeUiState
import de.renvilio.wetterapppro.ui.home.HomeViewModel
import de.renvilio.wetterapppro.ui.hourly.HourlyScreen
import de.renvilio.wetterapppro.ui.locations.LocationsScreen
import de.renvilio.wetterapppro.ui.map.MapScreen
import de.renvilio.wetterapppro.ui.radar.LiveRadarScreenV2
import de.renvilio.wetterapppro.ui.settings.SettingsScreen
import de.renvilio.wetterapppro.ui.theme.WetterAppProTheme
import de.renvilio.wetterapppro.ui.warnings.WarningsScreen

/**
 * Root composable; content placed inside WetterAppProTheme picks up the app theme.
 */
@Composable
fun WetterAppProApp() {
    WetterAppProTheme {
        val navController = rememberNavController()
        // Saved place shown on home; null for the device's place or a searched one.
        var locationId by rememberSaveable { mutableStateOf<Long?>(null) }
        // "{locationId}" is filled with the id, or "null" where there is none.
        fun NavBackStackEntry.locationId() = arguments?.getString("locationId")?.toLongOrNull()

        NavHost(navController, startDestination = Routes.HOME) {
            composable(Routes.HOME) {
                // Routes with a placeholder get the current id put in; an id of 7 turns
                // "{locationId}" into "7", which the destination reads back with toLongOrNull.
                HomeScreen(
                    locationId = locationId,
                    onSearch = { locationId = null },
                    onNavigate = { route -> navController.navigate(route.replace("{locationId}", locationId.toString())) },
                )
            }
            composable(Routes.HOURLY) { HourlyScreen(locationId = it.locationId()) }
            composable(Routes.DAILY) { DailyScreen(locationId = it.locationId()) }
            // Home is the start destination and stays on the back stack below the map. So
            // getBackStackEntry finds it, and hiltViewModel scoped to that entry returns home's
            // existing view model rather than a new one.
            composable(Routes.MAP) {
                // Centred on the place whose weather home shows.
                val home by hiltViewModel<HomeViewModel>(navController.getBackStackEntry(Routes.HOME)).state.collectAsState()
                // Only Success and Cached carry a result. While home is loading or has failed,
                // weather is null and the fixed fallback coordinates below are used.
                val weather = (home as? HomeUiState.Success)?.result?.weather ?: (home as? HomeUiState.Cached)?.result?.weather
                Column {
                    MapScreen()
                    LiveRadarScreenV2(latitude = weather?.latitude ?: 52.4333, longitude = weather?.longitude ?: 10.7833)
                }
            }
            composable(Routes.WARNINGS) { WarningsScreen() }
            composable(Routes.LOCATIONS) {
                // Popping to HOME without inclusive leaves home on top. It recomposes with the new
                // id, and its LaunchedEffect loads that place.
                LocationsScreen(onSelect = { id ->
                    locationId = id
                    navController.popBackStack(Routes.HOME, inclusive = false)
                })
            }
            composable(Routes.SETTINGS) { SettingsScreen() }
        }
    }
}

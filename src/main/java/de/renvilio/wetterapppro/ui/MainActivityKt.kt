@file:JvmName("MainActivityKt")

package de.renvilio.wetterapppro.ui

import androidx.compose.runtime.Composable
import de.renvilio.wetterapppro.ui.theme.WetterAppProTheme

/**
 * Root composable; content placed inside WetterAppProTheme picks up the app theme.
 */
@Composable
fun WetterAppProApp() {
    WetterAppProTheme {
    }
}

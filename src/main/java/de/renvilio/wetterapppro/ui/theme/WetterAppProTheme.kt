/*
 * Wraps content in MaterialTheme with the stock Material 3 light or dark colour scheme.
 */
package de.renvilio.wetterapppro.ui.theme

import androidx.compose.foundation.isSystemInDarkTheme
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.darkColorScheme
import androidx.compose.material3.lightColorScheme
import androidx.compose.runtime.Composable

/**
 * Material 3 theme of the app; follows the system's dark mode.
 */
@Composable
fun WetterAppProTheme(content: @Composable () -> Unit) {
    // Only Material's default schemes are used, so a system theme switch swaps between them
    // without custom colours.
    MaterialTheme(
        colorScheme = if (isSystemInDarkTheme()) darkColorScheme() else lightColorScheme(),
        content = content,
    )
}

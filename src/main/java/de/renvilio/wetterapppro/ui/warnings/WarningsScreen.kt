/*
 * Shows a fixed weather warnings heading and nothing else.
 */
package de.renvilio.wetterapppro.ui.warnings

import androidx.compose.material3.Text
import androidx.compose.runtime.Composable

@Composable
fun WarningsScreen() {
    Text("Wetterwarnungen")
}

/*
 * Shows a fixed text label as the whole map screen.
 */
package de.renvilio.wetterapppro.ui.map

import androidx.compose.material3.Text
import androidx.compose.runtime.Composable

@Composable
fun MapScreen() {
    Text(
        text = "Wetterkarte",
    )
}

package de.renvilio.wetterapppro.ui.locations

import androidx.compose.material3.Text
import androidx.compose.runtime.Composable

/**
 * Shows only a fixed heading. It takes no parameters and reads no state.
 */
@Composable
fun LocationsScreen(
) {
    Text("Orte verwalten")
}

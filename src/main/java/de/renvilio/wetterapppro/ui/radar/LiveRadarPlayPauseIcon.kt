/*
 * Draws a white icon that shows Pause while the radar state's isPlaying flag is true and PlayArrow
 * otherwise.
 */
package de.renvilio.wetterapppro.ui.radar

import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.PlayArrow
import androidx.compose.material.icons.filled.Pause
import androidx.compose.material3.Icon
import androidx.compose.runtime.Composable
import androidx.compose.runtime.State
import androidx.compose.ui.graphics.Color

internal class LiveRadarPlayPauseIcon(
    private val radar: State<RadarUiState>,
) {
    @Composable
    operator fun invoke() {
        // Reading radar.value during composition makes the icon recompose whenever that state
        // changes.
        Icon(
            imageVector = if (radar.value.isPlaying) Icons.Filled.Pause else Icons.Filled.PlayArrow,
            contentDescription = "Wiedergabe",
            tint = Color.White,
        )
    }

}

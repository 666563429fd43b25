/*
 * Cleanup for a disposable effect: on disposal it first reports that map interaction has ended,
 * then takes the map view through pause, stop and destroy in that order.
 */
package de.renvilio.wetterapppro.ui.radar

import androidx.compose.runtime.DisposableEffectResult
import androidx.compose.runtime.MutableState
import org.maplibre.android.maps.MapView

class LiveRadarWeatherMapDisposable(
    private val onMapInteraction: (Boolean) -> Unit,
    private val mapViewDelegate: MutableState<MapView?>,
) : DisposableEffectResult {
    override fun dispose() {
        onMapInteraction(false)
        // The view is looked up again for each call, and a step is skipped when the lookup yields
        // null.
        interactiveWeatherMapView(mapViewDelegate)?.onPause()
        interactiveWeatherMapView(mapViewDelegate)?.onStop()
        interactiveWeatherMapView(mapViewDelegate)?.onDestroy()
    }

}

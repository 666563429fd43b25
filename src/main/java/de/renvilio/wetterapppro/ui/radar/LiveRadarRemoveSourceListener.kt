/*
 * A callback taking an optional Throwable, which it ignores, that unregisters the source-changed
 * listener held in a shared reference from the map view.
 */
package de.renvilio.wetterapppro.ui.radar

import kotlin.jvm.internal.Ref
import org.maplibre.android.maps.MapView

internal class LiveRadarRemoveSourceListener(
    private val view: MapView,
    private val listener: Ref.ObjectRef<MapView.OnSourceChangedListener>,
) : (Throwable?) -> Unit {
    override fun invoke(it: Throwable?) {
        // The shared reference must be filled before this runs; if it is empty, the callback
        // throws as an uninitialized lateinit property would.
        val mapListener = listener.element
            ?: throw UninitializedPropertyAccessException("lateinit property listener has not been initialized")
        view.removeOnSourceChangedListener(mapListener)
    }
}

/*
 * A map listener that resumes a suspended coroutine once the map reports a change for one given
 * source id. It first unregisters itself, finding itself through the shared reference, which must
 * already hold it.
 */
package de.renvilio.wetterapppro.ui.radar

import kotlin.coroutines.resume
import kotlin.jvm.internal.Ref
import kotlinx.coroutines.CancellableContinuation
import org.maplibre.android.maps.MapView

internal class LiveRadarSourceChangedListener(
    private val source: String,
    private val continuation: CancellableContinuation<Unit>,
    private val view: MapView,
    private val listener: Ref.ObjectRef<MapView.OnSourceChangedListener>,
) : MapView.OnSourceChangedListener {
    override fun onSourceChangedListener(id: String?) {
        // Events for other sources, and any that arrive after the continuation was cancelled or
        // resumed, are ignored, so the continuation is never resumed twice.
        if (id != source || !continuation.isActive) return
        val mapListener = listener.element
            ?: throw UninitializedPropertyAccessException("lateinit property listener has not been initialized")

        view.removeOnSourceChangedListener(mapListener)

        continuation.resume(Unit)
    }
}

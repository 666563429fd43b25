/*
 * Puts a MapLibre MapView into Compose and draws rain radar and wind arrows over it.
 * RadarViewModel gives two tile URLs and a blend factor for the selected minute; these become two
 * raster layers whose opacities cross-fade. WindViewModel gets the visible bounds each time the
 * camera stops, and its samples are drawn on a Canvas above the map. The map is built once in the
 * AndroidView factory and its style arrives asynchronously, so the layer effects wait for style. A
 * restart function lets the screen be run again with the same arguments.
 */
package de.renvilio.wetterapppro.ui.radar

import androidx.compose.foundation.Canvas
import androidx.compose.foundation.isSystemInDarkTheme
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.material3.IconButton
import androidx.compose.material3.Slider
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.Composer
import androidx.compose.runtime.DisposableEffect
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.geometry.Offset
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.drawscope.rotate
import androidx.compose.ui.unit.dp
import androidx.compose.ui.viewinterop.AndroidView
import androidx.hilt.navigation.compose.hiltViewModel
import java.time.Instant
import java.time.ZoneId
import java.time.format.DateTimeFormatter
import kotlin.jvm.internal.Ref
import kotlin.math.roundToInt
import kotlinx.coroutines.suspendCancellableCoroutine
import org.maplibre.android.camera.CameraPosition
import org.maplibre.android.camera.CameraUpdateFactory
import org.maplibre.android.geometry.LatLng
import org.maplibre.android.maps.MapLibreMap
import org.maplibre.android.maps.MapView
import org.maplibre.android.maps.Style
import org.maplibre.android.style.layers.PropertyFactory
import org.maplibre.android.style.layers.RasterLayer
import org.maplibre.android.style.sources.RasterSource
import org.maplibre.android.style.sources.TileSet

/**
 * Each id names both a raster source and its layer, so one removeLayer and removeSource pair
 * clears one frame.
 */
private const val LOWER = "radar-lower"
private const val UPPER = "radar-upper"

/**
 * Live rain radar over a MapLibre map: the two frames around the selected minute as raster layers
 * blended by its blend, play/pause and a minute slider, and the wind field of the visible area drawn
 * as arrows. styleRes is the style URL; "{apiKey}" in it is replaced by apiKey.
 */
@Composable
fun LiveRadarScreenV2(
    modifier: Modifier = Modifier,
    latitude: Double,
    longitude: Double,
    interactive: Boolean = true,
    apiKey: String = "",
    styleRes: String = "https://demotiles.maplibre.org/style.json",
    defaultZoom: Float = 6f,
    reloadOnTheme: Boolean = false,
    beforeAsyncLoadListener: (MapView) -> Unit = {},
    onMapLoaded: (MapLibreMap) -> Unit = {},
    onMapSetupFailed: (Throwable) -> Unit = {},
) {
    val radarViewModel: RadarViewModel = hiltViewModel()
    val windViewModel: WindViewModel = hiltViewModel()
    // radar stays a State object because it is passed as such to LiveRadarPlayPauseIcon; elsewhere
    // its value is read.
    val radar = radarViewModel.state.collectAsState()
    val wind by windViewModel.state.collectAsState()
    // Holds the MapView made in the factory; the layer effect and the dispose step reach the view
    // through this holder.
    val mapViewState = remember { mutableStateOf<MapView?>(null) }
    var map by remember { mutableStateOf<MapLibreMap?>(null) }
    // style is set only from the load callback and goes back to null during a theme reload, so the
    // layer effects skip until a new style is ready.
    var style by remember { mutableStateOf<Style?>(null) }
    // True from camera move start until idle; LiveRadarWeatherMapDisposable also receives a setter
    // for it.
    var interacting by remember { mutableStateOf(false) }
    val dark = isSystemInDarkTheme()
    // Every occurrence is replaced: "tiles/{apiKey}/style" with apiKey "abc" becomes
    // "tiles/abc/style".
    val styleUri = styleRes.replace("{apiKey}", apiKey)

    // Once MapLibre reports the style loaded, it is published to style, which starts the layer
    // effects; only then does onMapLoaded run.
    fun loadStyle(m: MapLibreMap) = m.setStyle(Style.Builder().fromUri(styleUri)) { loaded ->
        style = loaded
        onMapLoaded(m)
    }

    Box(modifier) {
        // factory runs once per AndroidView, so later changes of latitude, longitude, interactive
        // or defaultZoom neither move nor reconfigure the existing map.
        AndroidView(modifier = Modifier.fillMaxSize(), factory = { context ->
            MapView(context).also { view ->
                mapViewState.value = view
                // Exceptions from creating the view or registering getMapAsync go to
                // onMapSetupFailed. The async callback runs later, outside this try.
                try {
                    // The MapView's lifecycle methods are driven by hand, in create, start, resume
                    // order, right after construction.
                    view.onCreate(null)
                    view.onStart()
                    view.onResume()
                    beforeAsyncLoadListener(view)
                    view.getMapAsync { m ->
                        map = m
                        // With interactive false all gestures are off, so the camera moves only
                        // from code.
                        m.uiSettings.setAllGesturesEnabled(interactive)
                        m.moveCamera(CameraUpdateFactory.newCameraPosition(
                            CameraPosition.Builder().target(LatLng(latitude, longitude)).zoom(defaultZoom.toDouble()).build()))
                        m.addOnCameraMoveStartedListener { interacting = true }
                        // Each stop ends the interaction flag and sends the visible bounds as
                        // north, east, south, west, so the arrows follow panning and zooming.
                        m.addOnCameraIdleListener {
                            interacting = false
                            val b = m.projection.visibleRegion.latLngBounds
                            windViewModel.request(WindBounds(b.latitudeNorth, b.longitudeEast, b.latitudeSouth, b.longitudeWest))
                        }
                        loadStyle(m)
                    }
                } catch (e: Exception) {
                    onMapSetupFailed(e)
                }
            }
        })

        // Runs at first composition and on every dark-mode switch. With reloadOnTheme and a map
        // present, it clears style so the layers pause, then loads the same style URI again.
        LaunchedEffect(dark) {
            if (reloadOnTheme) map?.let { style = null; loadStyle(it) }
        }
        val state = radar.value
        // A change of style or of either tile URL restarts this effect and cancels a run still
        // suspended in awaitSource.
        LaunchedEffect(style, state.lowerTileUrl, state.upperTileUrl) {
            val s = style ?: return@LaunchedEffect
            val view = interactiveWeatherMapView(mapViewState) ?: return@LaunchedEffect
            // Both frames are removed and rebuilt each time, so a URL that became null leaves that
            // frame absent. A layer is added only after its source has reported back.
            for ((id, url) in listOf(LOWER to state.lowerTileUrl, UPPER to state.upperTileUrl)) {
                s.removeLayer(id)
                s.removeSource(id)
                if (url == null) continue
                // The tile set declares TileJSON "2.1.0" with the URL as its only template; 256 is
                // the tile size in pixels.
                s.addSource(RasterSource(id, TileSet("2.1.0", url), 256))
                view.awaitSource(id)
                s.addLayer(RasterLayer(id, id))
            }
        }
        // Blend 0 shows only the lower frame and 1 only the upper. At 0.25 the opacities are 0.6
        // and 0.2, and the two always add up to 0.8.
        val blend = state.currentMinute?.blend ?: 0f
        // Also keyed on style, so a newly loaded style gets the current opacities; before the
        // layers exist getLayer yields null and nothing is set.
        LaunchedEffect(style, blend) {
            style?.getLayer(LOWER)?.setProperties(PropertyFactory.rasterOpacity(0.8f * (1 - blend)))
            style?.getLayer(UPPER)?.setProperties(PropertyFactory.rasterOpacity(0.8f * blend))
        }

        // Windpfeile: zeigen, wohin der Wind weht (Herkunft + 180°), Länge nach Stärke.
        Canvas(Modifier.fillMaxSize()) {
            // Arrows are placed by fractions of the canvas: xFraction 0.5 and yFraction 0.25 on a
            // 1000×800 canvas put the centre at (500, 200).
            wind.samples.forEach { sample ->
                val center = Offset(sample.xFraction * size.width, sample.yFraction * size.height)
                // Length grows 2 px per unit of speed from a 6 px base and stops at 40 px: speed 5
                // gives 16, speed 20 would give 46 and is cut to 40.
                val length = (6 + 2 * sample.speed).toFloat().coerceAtMost(40f)
                // The arrow is drawn pointing up and then rotated clockwise about its centre;
                // direction 270 rotates by 450, the same as 90, so it points right.
                rotate((sample.direction + 180).toFloat(), center) {
                    drawLine(Color.White, center.copy(y = center.y + length / 2), center.copy(y = center.y - length / 2), 3f)
                    // The shaft spans the length centred on the point. The two head strokes run
                    // from the top tip 5 px sideways and 7 px back down.
                    drawLine(Color.White, center.copy(y = center.y - length / 2), Offset(center.x - 5, center.y - length / 2 + 7), 3f)
                    drawLine(Color.White, center.copy(y = center.y - length / 2), Offset(center.x + 5, center.y - length / 2 + 7), 3f)
                }
            }
        }

        Column(Modifier.align(Alignment.BottomCenter).fillMaxWidth().padding(8.dp)) {
            state.error?.let { Text(it, color = Color.White) }
            Row(verticalAlignment = Alignment.CenterVertically) {
                // LiveRadarPlayPauseIcon returns a composable lambda, which is called at once to
                // draw the icon inside the button.
                IconButton(onClick = radarViewModel::togglePlayback) { LiveRadarPlayPauseIcon(radar)() }
                // Frame times are epoch seconds shown in the device's zone, so 45000 reads "Radar
                // 12:30" on a device set to UTC.
                state.currentMinute?.let { minute ->
                    Text("Radar " + DateTimeFormatter.ofPattern("HH:mm").format(Instant.ofEpochSecond(minute.epochSeconds).atZone(ZoneId.systemDefault())), color = Color.White)
                }
            }
            // The slider appears only with at least two minutes; with five it spans 0 to 4.
            if (state.minutes.size > 1) {
                // The slider emits floats, and rounding snaps 2.6 to minute index 3.
                Slider(
                    value = state.selectedMinute.toFloat(),
                    onValueChange = { radarViewModel.selectMinute(it.roundToInt()) },
                    valueRange = 0f..state.minutes.lastIndex.toFloat(),
                )
            }
        }
    }

    // Keyed on Unit, so it is set up once. The value LiveRadarWeatherMapDisposable returns is the
    // effect's result, whose dispose step runs when the screen leaves composition.
    DisposableEffect(Unit) {
        LiveRadarWeatherMapDisposable({ interacting = it }, mapViewState)
    }
}

/** The MapView the radar shows, once AndroidView has made it. */
fun interactiveWeatherMapView(mapViewDelegate: MutableState<MapView?>): MapView? = mapViewDelegate.value

/** Waits, cancellably, until the map reports the source as changed (loaded). */
private suspend fun MapView.awaitSource(source: String) = suspendCancellableCoroutine { continuation ->
    val listener = Ref.ObjectRef<MapView.OnSourceChangedListener>()
    // The holder goes into the listener before it is filled, so the listener and the cancellation
    // handler end up sharing the same listener instance.
    listener.element = LiveRadarSourceChangedListener(source, continuation, this, listener)
    addOnSourceChangedListener(listener.element)
    // On cancellation, for example when a tile-URL change restarts the layer effect, the view and
    // the shared holder go to LiveRadarRemoveSourceListener.
    continuation.invokeOnCancellation(LiveRadarRemoveSourceListener(this, listener))
}

/**
 * Compose's restart lambda for LiveRadarScreenV2: runs it again in the given Composer with the
 * arguments that LiveRadarScreenV2Restart holds, forcing the recomposition as the compiler's does.
 */
@Suppress("UNCHECKED_CAST", "UNUSED_PARAMETER")
fun restartLiveRadarScreenV2(
    modifier: Modifier,
    latitude: Double,
    longitude: Double,
    interactive: Boolean,
    apiKey: String,
    styleRes: String,
    defaultZoom: Float,
    reloadOnTheme: Boolean,
    beforeAsyncLoadListener: Function1<*, *>,
    onMapLoaded: Function1<*, *>,
    onMapSetupFailed: Function1<*, *>,
    changed: Int,
    changed1: Int,
    composer: Composer,
    changedArg: Int,
) {
    // The stored lambdas are cast back to their typed signatures. The wrapper is then called as a
    // (Composer, Int) function, with bit 0 of changed set.
    val screen: @Composable () -> Unit = {
        LiveRadarScreenV2(
            modifier, latitude, longitude, interactive, apiKey, styleRes, defaultZoom, reloadOnTheme,
            beforeAsyncLoadListener as (MapView) -> Unit, onMapLoaded as (MapLibreMap) -> Unit,
            onMapSetupFailed as (Throwable) -> Unit,
        )
    }
    (screen as (Composer, Int) -> Unit).invoke(composer, changed or 1)
}

/*
 * Loads a 10 by 10 grid of current wind values for a map area and publishes it as a StateFlow of
 * WindUiState. request rounds the bounds into a key, debounces, then either serves a cached result
 * or runs loadGrid on the IO dispatcher. loadGrid fetches the grid points in batches from the
 * Open-Meteo forecast API and maps each response entry back to a grid cell by its position in the
 * list. Up to 8 results are cached by key.
 */
package de.renvilio.wetterapppro.ui.radar

import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import dagger.hilt.android.lifecycle.HiltViewModel
import javax.inject.Inject
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.delay
import kotlinx.coroutines.ensureActive
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import kotlinx.serialization.json.Json
import kotlinx.serialization.json.JsonArray
import kotlinx.serialization.json.JsonElement
import kotlinx.serialization.json.JsonObject
import kotlinx.serialization.json.doubleOrNull
import kotlinx.serialization.json.jsonObject
import kotlinx.serialization.json.jsonPrimitive
import java.util.Locale
import okhttp3.HttpUrl.Companion.toHttpUrl
import okhttp3.OkHttpClient
import okhttp3.Request

@HiltViewModel
class WindViewModel @Inject constructor(
    private val client: OkHttpClient,
    private val json: Json
) : ViewModel() {

    private val _state = MutableStateFlow(WindUiState())
    /**
     * Read-only view of _state; request writes it only from the launched coroutine, outside the IO
     * block.
     */
    val state: StateFlow<WindUiState> = _state

    private var requestJob: Job? = null
    private var lastKey: String? = null
    /**
     * Insertion-ordered, so the first key is the oldest stored result and is the one evicted once
     * more than 8 are held.
     */
    private val cache = LinkedHashMap<String, WindUiState>()

    fun request(bounds: WindBounds) {
        // Each edge is rounded to two decimals in Locale.US, so small pans share a key: north
        // 52.511 and 52.514 both become "52.51".
        val key = "%.2f,%.2f,%.2f,%.2f".format(
            Locale.US,
            bounds.north,
            bounds.east,
            bounds.south,
            bounds.west
        )

        // lastKey is set only after a cache hit or a successful load, so a failed or still running
        // request never returns early here.
        if (key == lastKey && _state.value.samples.isNotEmpty()) return

        // Cancelling during the delay drops the earlier request, so only the last call within 650
        // ms loads. The job runs on the main thread and only the grid load on IO, so a cancelled
        // load that returns late writes neither state, lastKey nor cache.
        requestJob?.cancel()
        requestJob = viewModelScope.launch {
            // Debounce, damit schnell aufeinanderfolgende Anfragen nicht jeweils laden.
            delay(650)

            cache[key]?.let { cached ->
                lastKey = key
                _state.value = cached
                return@launch
            }

            // Also clears the previous samples and error while the load runs.
            _state.value = WindUiState(loading = true)

            runCatching {
                // execute blocks, so the whole batch loop runs on IO; an HTTP error or a parse
                // failure throws and lands in onFailure.
                withContext(Dispatchers.IO) { loadGrid(bounds) }
            }.onSuccess { state ->
                lastKey = key
                cache[key] = state
                while (cache.size > 8) {
                    cache.remove(cache.keys.first())
                }
                _state.value = state
            }.onFailure {
                // runCatching also catches the CancellationException of a cancelled job;
                // ensureActive rethrows it, so only real failures set the error.
                ensureActive()
                _state.value = WindUiState(
                    error = "Winddaten konnten nicht geladen werden."
                )
            }
        }
    }

    private fun loadGrid(bounds: WindBounds): WindUiState {
        val nx = 10
        val ny = 10

        val lats = mutableListOf<Double>()
        val lons = mutableListOf<Double>()

        for (row in 0 until ny) {
            for (col in 0 until nx) {
                // Points are row-major, rows from north to south and columns from west to east.
                // With north 53 and south 52, row 3 gets 53 − 1 × 3 / 9 ≈ 52.667.
                lats += bounds.north + (bounds.south - bounds.north) * row / (ny - 1.0)
                lons += bounds.west + (bounds.east - bounds.west) * col / (nx - 1.0)
            }
        }

        val jsonObjects = mutableListOf<JsonElement>()
        val batchSize = 25

        // 100 points in batches of 25 give 4 requests, each sending comma-separated coordinate
        // lists; the results are appended in batch order.
        lats.indices.chunked(batchSize).forEach { indexes ->
            val url = "https://api.open-meteo.com/v1/forecast"
                .toHttpUrl()
                .newBuilder()
                .addQueryParameter(
                    "latitude",
                    indexes.joinToString(",") { "%.4f".format(Locale.US, lats[it]) }
                )
                .addQueryParameter(
                    "longitude",
                    indexes.joinToString(",") { "%.4f".format(Locale.US, lons[it]) }
                )
                .addQueryParameter("current", "wind_speed_10m,wind_direction_10m")
                .addQueryParameter("wind_speed_unit", "ms")
                .addQueryParameter("timezone", "auto")
                .build()

            val request = Request.Builder().url(url).build()
            val root = client.newCall(request).execute().use { response ->
                if (!response.isSuccessful) {
                    error("HTTP ${response.code}")
                }
                // A missing body becomes an empty string before parsing.
                val body = response.body?.string().orEmpty()
                json.parseToJsonElement(body)
            }

            // An array contributes each of its entries; any other root counts as a single entry.
            if (root is JsonArray) {
                jsonObjects.addAll(root)
            } else {
                jsonObjects += root
            }
        }

        val samples = jsonObjects.mapIndexedNotNull { index, element ->
            val obj = element as? JsonObject
            val current = obj?.get("current")?.jsonObject

            val speed = current?.get("wind_speed_10m")?.jsonPrimitive?.doubleOrNull
            val direction = current?.get("wind_direction_10m")?.jsonPrimitive?.doubleOrNull

            if (speed == null || direction == null) {
                null
            } else {
                // The cell comes from the entry's index, not from its coordinates: index 23 gives
                // col 3 and row 2, so x = 3/9 ≈ 0.333 and y = 2/9 ≈ 0.222. Entries skipped for
                // lacking speed or direction do not shift the others.
                val col = index % nx
                val row = index / nx

                WindSample(
                    xFraction = col / (nx - 1f),
                    yFraction = row / (ny - 1f),
                    speed = speed,
                    direction = direction
                )
            }
        }

        // The time is read from the first entry only.
        val firstObj = jsonObjects.firstOrNull() as? JsonObject
        val timestamp = firstObj
            ?.get("current")
            ?.jsonObject
            ?.get("time")
            ?.jsonPrimitive
            ?.content

        return WindUiState(
            loading = false,
            samples = samples,
            timestamp = timestamp,
            error = if (samples.isEmpty()) "Keine Winddaten verfügbar." else null
        )
    }
}

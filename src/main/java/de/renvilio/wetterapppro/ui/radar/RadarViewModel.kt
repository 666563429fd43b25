/*
 * Loads rain radar frame data from the RainViewer weather-maps endpoint and keeps up to four
 * frames from the last half hour. All playback state is published through one StateFlow.
 * Construction starts a first load and two loops in viewModelScope. One loop advances
 * selectedMinute each second, or every two seconds on the last index, and wraps to 0. The other
 * reloads every ten minutes. A successful load replaces the whole state, which resets the
 * selection to 0 and starts playback.
 */
package de.renvilio.wetterapppro.ui.radar

import android.util.Log
import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import de.renvilio.wetterapppro.data.remote.dto.RainViewerResponse
import dagger.hilt.android.lifecycle.HiltViewModel
import javax.inject.Inject
import kotlin.math.abs
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.delay
import kotlinx.coroutines.isActive
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.update
import kotlinx.coroutines.launch
import kotlinx.serialization.json.Json
import okhttp3.OkHttpClient
import okhttp3.Request

@HiltViewModel
class RadarViewModel @Inject constructor(
    private val client: OkHttpClient,
    private val json: Json
) : ViewModel() {
    private val _state = MutableStateFlow(RadarUiState())
    val state: StateFlow<RadarUiState> = _state

    init {
        refresh()
        // Playback ticker: lingers longer on the newest frame before wrapping around
        viewModelScope.launch {
            while (isActive) {
                val snapshot = _state.value
                // atLatest comes from a snapshot taken before the delay, so the longer pause
                // applies to the frame shown when the wait begins.
                val atLatest = snapshot.minutes.isNotEmpty() && snapshot.selectedMinute == snapshot.minutes.lastIndex
                delay(if (snapshot.isPlaying && atLatest) 2_000 else 1_000)
                _state.update {
                    // While paused or with no minutes the state is returned unchanged, so the loop
                    // keeps running without moving the index.
                    if (!it.isPlaying || it.minutes.isEmpty()) it
                    else it.copy(
                        selectedMinute = if (it.selectedMinute >= it.minutes.lastIndex) 0 else it.selectedMinute + 1
                    )
                }
            }
        }
        viewModelScope.launch {
            while (isActive) {
                // 10 * 60_000 ms is ten minutes between reloads; the first load comes from init.
                delay(10 * 60_000)
                refresh()
            }
        }
    }

    fun refresh() {
        viewModelScope.launch(Dispatchers.IO) {
            // Earlier frames stay in state while loading, until a result replaces them.
            _state.update { it.copy(isLoading = true, error = null) }
            runCatching {
                client.newCall(
                    Request.Builder().url("https://api.rainviewer.com/public/weather-maps.json").build()
                ).execute().use { response ->
                    if (!response.isSuccessful) error("HTTP ${response.code}")
                    // A missing body decodes an empty string, which fails parsing and reaches
                    // onFailure just like a non-2xx response.
                    json.decodeFromString(RainViewerResponse.serializer(), response.body?.string().orEmpty())
                }
            }.onSuccess { response ->
                // Pick the frames closest to -30, -20, -10 and 0 minutes relative to the newest one
                val frames = response.radar.past
                    .distinctBy { it.time }
                    .sortedBy { it.time }
                    .let { available ->
                        val latest = available.lastOrNull()?.time ?: return@let emptyList()
                        // Keeps frames within 1,800 time units (thirty minutes, with times in
                        // seconds) before the newest frame.
                        val window = available.filter { it.time in (latest - 1_800)..latest }
                        listOf(-30L, -20L, -10L, 0L)
                            .mapNotNull { offset ->
                                val wanted = latest + offset * 60L
                                // Example: latest 3600 with frames only at 3000 and 3600. The
                                // offsets -30, -20 and -10 all pick 3000 and 0 picks 3600, so
                                // distinctBy leaves two frames.
                                window.minByOrNull { frame -> abs(frame.time - wanted) }
                            }
                            .distinctBy { it.time }
                            .sortedBy { it.time }
                    }
                frames.forEachIndexed { index, frame ->
                    Log.i(
                        "RainViewerFrames",
                        "Frame ${index + 1}: ${response.host}${frame.path}/256/{z}/{x}/{y}/2/1_1.png"
                    )
                }
                // An empty result replaces the whole state, which clears the host and frames of
                // any earlier load.
                _state.value =
                    if (frames.isEmpty()) RadarUiState(isLoading = false, error = "Derzeit sind keine Radarframes verfügbar.")
                    else RadarUiState(
                        isLoading = false, host = response.host, frames = frames,
                        selectedMinute = 0, isPlaying = true
                    )
            }.onFailure {
                // Failure keeps earlier frames and playback and only ends loading and sets the
                // message.
                _state.update { state -> state.copy(isLoading = false, error = "Regenradar konnte nicht geladen werden.") }
            }
        }
    }

    fun togglePlayback() {
        _state.update { it.copy(isPlaying = !it.isPlaying) }
    }

    fun selectMinute(index: Int) {
        // Clamps to 0..lastIndex; with no minutes the range is 0..0, so the index becomes 0.
        _state.update { it.copy(selectedMinute = index.coerceIn(0, (it.minutes.size - 1).coerceAtLeast(0)), isPlaying = false) }
    }
}

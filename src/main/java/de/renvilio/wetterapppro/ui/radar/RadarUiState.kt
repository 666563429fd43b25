/*
 * Holds the radar screen state and derives a per-minute timeline from the frame list. The selected
 * minute picks one entry in that timeline. That entry's lower and upper frame indices are used to
 * build the two tile URL templates.
 */
package de.renvilio.wetterapppro.ui.radar

import de.renvilio.wetterapppro.data.remote.dto.RainViewerFrame

data class RadarUiState(
    val isLoading: Boolean = true,
    val host: String = "",
    val frames: List<RainViewerFrame> = emptyList(),
    val selectedMinute: Int = 0,
    val isPlaying: Boolean = true,
    val error: String? = null,
) {
    /**
     * Index of the first frame whose path contains nowcast, ignoring case, or Int.MAX_VALUE when
     * no frame does, so every real index compares below it.
     */
    val nowcastStartIndex: Int
        get() = frames.indexOfFirst { it.path.contains("nowcast", ignoreCase = true) }
            .takeIf { it >= 0 } ?: Int.MAX_VALUE

    // One entry per minute between consecutive frames (1 to 30 per gap), plus the last frame.
    val minutes: List<RadarMinute>
        get() {
            if (frames.isEmpty()) return emptyList()
            if (frames.size == 1) return listOf(RadarMinute(0, 0, 0f, frames.first().time))
            return buildList {
                // For example, frames at 0 s and 600 s give 10 entries with blends 0.0 to 0.9 and
                // timestamps 0 to 540. A gap shorter than 60 s, or a negative gap, still gets one
                // entry, and a gap longer than 30 minutes is capped at 30 entries.
                frames.zipWithNext().forEachIndexed { pairIndex, (lower, upper) ->
                    val segmentMinutes = ((upper.time - lower.time) / 60L).toInt().coerceIn(1, 30)
                    repeat(segmentMinutes) { fraction ->
                        add(
                            RadarMinute(
                                lowerFrameIndex = pairIndex,
                                upperFrameIndex = pairIndex + 1,
                                blend = fraction.toFloat() / segmentMinutes,
                                epochSeconds = lower.time + fraction * 60L,
                            )
                        )
                    }
                }
                // The last frame is added on its own because no pair starts with it, so the list
                // size is the sum of the segment minutes plus one.
                add(RadarMinute(frames.lastIndex, frames.lastIndex, 0f, frames.last().time))
            }
        }

    /**
     * Null when selectedMinute falls outside the timeline, for example with the defaults before
     * any frames exist.
     */
    val currentMinute: RadarMinute?
        get() = minutes.getOrNull(selectedMinute)

    /**
     * Joins host and frame path into a tile template and leaves the {z}/{x}/{y} placeholders
     * unfilled; null when there is no current minute.
     */
    val lowerTileUrl: String?
        get() = currentMinute?.let { minute ->
            frames.getOrNull(minute.lowerFrameIndex)?.let { frame ->
                "$host${frame.path}/256/{z}/{x}/{y}/2/1_1.png"
            }
        }

    /**
     * On the final timeline entry both indices point to the last frame, so this URL equals
     * lowerTileUrl there.
     */
    val upperTileUrl: String?
        get() = currentMinute?.let { minute ->
            frames.getOrNull(minute.upperFrameIndex)?.let { frame ->
                "$host${frame.path}/256/{z}/{x}/{y}/2/1_1.png"
            }
        }
}

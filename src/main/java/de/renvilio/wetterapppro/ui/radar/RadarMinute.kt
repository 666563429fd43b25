/*
 * One minute of radar playback: two frame indices, a blend fraction and a timestamp.
 */
package de.renvilio.wetterapppro.ui.radar

data class RadarMinute(
    val lowerFrameIndex: Int,
    val upperFrameIndex: Int,
    val blend: Float,
    val epochSeconds: Long,
)

package de.renvilio.wetterapppro.ui.radar

/**
 * Position fractions step by 1/9 across the 10×10 grid.
 */
data class WindSample(
    val xFraction: Float,       // 0 = linker Rand, 1 = rechter Rand
    val yFraction: Float,       // 0 = oberer Rand, 1 = unterer Rand
    val speed: Double,          // m/s
    val direction: Double       // meteorologische Herkunft in Grad (from)
)

/*
 * Carries what the wind overlay shows: samples, load flag, data time and error text.
 */
package de.renvilio.wetterapppro.ui.radar

data class WindUiState(
    val loading: Boolean = false,
    val samples: List<WindSample> = emptyList(),
    val timestamp: String? = null,
    val error: String? = null
)

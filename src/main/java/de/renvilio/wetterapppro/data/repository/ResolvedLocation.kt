package de.renvilio.wetterapppro.data.repository

/** Aufgelöster Standort inkl. Koordinaten. */
private data class ResolvedLocation(
    val latitude: Double,
    val longitude: Double,
    val name: String,
    val country: String?,
)

/*
 * Immutable bundle of user preferences in which every field has a default, so calling
 * WeatherSettings() with no arguments gives a complete baseline.
 */
package de.renvilio.wetterapppro.domain.model

/**
 * warningTypes is a Set, so each type appears at most once; defaultLocationId defaults to null and
 * lastUpdated to 0L.
 */
data class WeatherSettings(
    val defaultLocationId: Long? = null,
    val useCurrentLocation: Boolean = false,
    val temperatureUnit: TempUnit = TempUnit.CELSIUS,
    val windUnit: WindUnit = WindUnit.KMH,
    val pressureUnit: PressureUnit = PressureUnit.HPA,
    val updateIntervalMinutes: Int = 60,
    val backgroundUpdates: Boolean = true,
    val warningsEnabled: Boolean = true,
    val warningTypes: Set<WarningType> =
        setOf(WarningType.STORM, WarningType.RAIN, WarningType.SNOW),
    val timeFormat24h: Boolean = true,
    val widgetTransparency: Float = 0.5f,
    val lastUpdated: Long = 0L
)

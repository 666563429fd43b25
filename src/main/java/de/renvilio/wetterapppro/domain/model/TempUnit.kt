/*
 * Enumerates the two temperature units; WeatherSettings.temperatureUnit holds one and defaults to
 * CELSIUS.
 */
package de.renvilio.wetterapppro.domain.model

enum class TempUnit { CELSIUS, FAHRENHEIT }

/*
 * Enumerates the three wind speed units; WeatherSettings.windUnit holds one and defaults to KMH.
 */
package de.renvilio.wetterapppro.domain.model

enum class WindUnit { KMH, MS, MPH }

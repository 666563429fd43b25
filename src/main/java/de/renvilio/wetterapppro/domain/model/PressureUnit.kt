/*
 * Enumerates the three pressure units; WeatherSettings.pressureUnit holds one and defaults to HPA.
 */
package de.renvilio.wetterapppro.domain.model

enum class PressureUnit { HPA, MB, INHG }

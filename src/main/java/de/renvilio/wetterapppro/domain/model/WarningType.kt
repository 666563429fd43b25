/*
 * Enumerates seven warning categories; WeatherSettings.warningTypes holds a subset, by default
 * STORM, RAIN and SNOW.
 */
package de.renvilio.wetterapppro.domain.model

enum class WarningType {
    STORM, RAIN, THUNDERSTORM, SNOW, HEAT, FROST, GLAZE
}

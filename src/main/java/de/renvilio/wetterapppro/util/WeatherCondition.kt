/*
 * Weather groups. The mapper when-expressions have no else, so a new constant needs a branch in
 * each.
 */
package de.renvilio.wetterapppro.util

enum class WeatherCondition {
    CLEAR,
    MAINLY_CLEAR,
    PARTLY_CLOUDY,
    OVERCAST,
    FOG,
    DRIZZLE,
    LIGHT_RAIN,
    HEAVY_RAIN,
    SNOW,
    THUNDERSTORM
}

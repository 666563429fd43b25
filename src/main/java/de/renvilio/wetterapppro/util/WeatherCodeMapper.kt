/*
 * Turns numeric weather codes into a WeatherCondition, then into a German label or an icon
 * drawable. Every public method calls toCondition first, so the code groups listed there decide
 * all outputs. description also checks the raw code again to tell showers apart from steady rain
 * or snow. Neither icon method takes a day/night flag.
 */
package de.renvilio.wetterapppro.util

import de.renvilio.wetterapppro.R

object WeatherCodeMapper {

    fun toCondition(code: Int): WeatherCondition {
        return when (code) {
            0 -> WeatherCondition.CLEAR
            1 -> WeatherCondition.MAINLY_CLEAR
            2 -> WeatherCondition.PARTLY_CLOUDY
            3 -> WeatherCondition.OVERCAST
            45, 48 -> WeatherCondition.FOG
            51, 53, 55, 56, 57 -> WeatherCondition.DRIZZLE
            // Shower codes 80 and 81 share the LIGHT_RAIN group, and only description tells them
            // apart.
            61, 63, 66, 80, 81 -> WeatherCondition.LIGHT_RAIN
            65, 67, 82 -> WeatherCondition.HEAVY_RAIN
            71, 73, 75, 77, 85, 86 -> WeatherCondition.SNOW
            95, 96, 99 -> WeatherCondition.THUNDERSTORM
            else -> WeatherCondition.CLEAR
        }
    }

    fun description(code: Int): String {
        return when (toCondition(code)) {
            WeatherCondition.CLEAR -> "Klar"
            WeatherCondition.MAINLY_CLEAR -> "Überwiegend klar"
            WeatherCondition.PARTLY_CLOUDY -> "Leicht bewölkt"
            WeatherCondition.OVERCAST -> "Bedeckt"
            WeatherCondition.FOG -> "Nebel"
            WeatherCondition.DRIZZLE -> "Nieselregen"
            // For example, 80 becomes LIGHT_RAIN and gives "Regenschauer", while 61 becomes
            // LIGHT_RAIN and gives "Regen".
            WeatherCondition.LIGHT_RAIN -> if (code in 80..81) "Regenschauer" else "Regen"
            WeatherCondition.HEAVY_RAIN -> if (code == 82) "Starke Regenschauer" else "Starker Regen"
            // For example, 85 gives "Schneeschauer" and 71 gives "Schnee".
            WeatherCondition.SNOW -> if (code in 85..86) "Schneeschauer" else "Schnee"
            WeatherCondition.THUNDERSTORM -> "Gewitter"
        }
    }

    /**
     * Drizzle and light rain share the regen icon. Only heavy rain gets starkregen.
     */
    fun iconResource(code: Int): Int {
        return when (toCondition(code)) {
            WeatherCondition.CLEAR,
            WeatherCondition.MAINLY_CLEAR -> R.drawable.sonne

            WeatherCondition.PARTLY_CLOUDY,
            WeatherCondition.OVERCAST,
            WeatherCondition.FOG -> R.drawable.sonne_wolke

            WeatherCondition.DRIZZLE,
            WeatherCondition.LIGHT_RAIN -> R.drawable.regen

            WeatherCondition.HEAVY_RAIN -> R.drawable.starkregen

            WeatherCondition.SNOW -> R.drawable.schnee

            WeatherCondition.THUNDERSTORM -> R.drawable.gewitter
        }
    }

    /**
     * As in iconResource, overcast and fog use sonne_wolke here.
     */
    fun widgetIconResource(code: Int): Int {
        // If a group is changed here but not in iconResource, the widget and the app will show
        // different icons for the same code.
        return when (toCondition(code)) {
            WeatherCondition.CLEAR,
            WeatherCondition.MAINLY_CLEAR -> R.drawable.sonne

            WeatherCondition.PARTLY_CLOUDY,
            WeatherCondition.OVERCAST,
            WeatherCondition.FOG -> R.drawable.sonne_wolke

            WeatherCondition.DRIZZLE,
            WeatherCondition.LIGHT_RAIN -> R.drawable.regen

            WeatherCondition.HEAVY_RAIN -> R.drawable.starkregen

            WeatherCondition.SNOW -> R.drawable.schnee

            WeatherCondition.THUNDERSTORM -> R.drawable.gewitter
        }
    }
}

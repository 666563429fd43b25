/*
 * Picks a full-screen background drawable for a weather code and a day/night flag. The code is
 * first reduced to a WeatherCondition, and the drawable is then chosen from that condition, so
 * unknown codes end up in the CLEAR branch.
 */
package de.renvilio.wetterapppro.util

import de.renvilio.wetterapppro.R

object WeatherBackgroundMapper {

    fun drawableFor(code: Int, isDay: Boolean): Int {
        // Because the when has no else branch, adding a WeatherCondition constant forces a new
        // branch here. An unlisted code such as 4 at night becomes CLEAR and yields
        // weather_night_clear.
        return when (WeatherCodeMapper.toCondition(code)) {
            WeatherCondition.CLEAR, WeatherCondition.MAINLY_CLEAR -> {
                if (isDay) R.drawable.weather_day_sunny else R.drawable.weather_night_clear
            }
            WeatherCondition.PARTLY_CLOUDY,
            WeatherCondition.OVERCAST,
            WeatherCondition.FOG -> {
                if (isDay) R.drawable.weather_day_cloudy else R.drawable.weather_night_cloudy
            }
            WeatherCondition.DRIZZLE,
            WeatherCondition.LIGHT_RAIN,
            WeatherCondition.HEAVY_RAIN -> {
                if (isDay) R.drawable.weather_day_rain else R.drawable.weather_night_rain
            }
            WeatherCondition.SNOW -> {
                // Snow has no night drawable of its own, so at night it reuses the cloudy night
                // background.
                if (isDay) R.drawable.weather_day_snow else R.drawable.weather_night_cloudy
            }
            WeatherCondition.THUNDERSTORM -> {
                if (isDay) R.drawable.weather_day_thunderstorm else R.drawable.weather_night_thunderstorm
            }
        }
    }
}

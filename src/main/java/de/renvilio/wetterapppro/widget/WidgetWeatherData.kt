/*
 * Holds one widget weather snapshot: text values ready to show, integer icon and background
 * values, a forecast list and an update time.
 */
package de.renvilio.wetterapppro.widget

/**
 * Being a data class, two snapshots are equal only when every field matches, including updatedAt
 * and each forecast entry.
 */
data class WidgetWeatherData(

    val location: String,

    val temperature: String,

    val feelsLike: String,

    val wind: String,

    val description: String,

    val icon: Int,

    val background: Int,

    val high: String,

    val low: String,

    val sunrise: String,

    val sunset: String,

    val timezone: String,

    val forecasts: List<WidgetForecastData>,

    val updatedAt: Long

)

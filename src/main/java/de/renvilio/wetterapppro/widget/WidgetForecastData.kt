/*
 * One forecast day for the widget, holding preformatted strings and a drawable id.
 */
package de.renvilio.wetterapppro.widget

data class WidgetForecastData(
    val date: String,
    val icon: Int,
    val high: String,
    val low: String
)

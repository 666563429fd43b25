/*
 * Receiver through which the system drives the widget; it hands Glance one WeatherWidget instance
 * to render.
 */
package de.renvilio.wetterapppro.widget

import androidx.glance.appwidget.GlanceAppWidget
import androidx.glance.appwidget.GlanceAppWidgetReceiver

/** Makes WeatherWidget placeable; declared in the manifest with xml/weather_widget_info. */
class WeatherWidgetReceiver : GlanceAppWidgetReceiver() {
    override val glanceAppWidget: GlanceAppWidget = WeatherWidget()
}

/*
 * Glance home-screen widget. For every GlanceId it renders the same WeatherWidgetContent
 * composable.
 */
package de.renvilio.wetterapppro.widget

import android.content.Context
import androidx.glance.GlanceId
import androidx.glance.appwidget.GlanceAppWidget
import androidx.glance.appwidget.provideContent

class WeatherWidget : GlanceAppWidget() {
    override suspend fun provideGlance(context: Context, id: GlanceId) {
        provideContent { WeatherWidgetContent() }
    }
}

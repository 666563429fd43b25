/*
 * Refreshes widget data in the background. It resolves the device location, loads weather for that
 * position or for the repository defaults, stores the result for the widgets and then redraws
 * them. Any exception in these steps becomes Result.retry, so WorkManager reruns the attempt with
 * backoff instead of waiting for the next period.
 */
package de.renvilio.wetterapppro.background

import android.content.Context

import androidx.hilt.work.HiltWorker
import androidx.work.CoroutineWorker
import androidx.work.WorkerParameters

import dagger.assisted.Assisted
import dagger.assisted.AssistedInject

import de.renvilio.wetterapppro.data.location.CurrentLocationProvider
import de.renvilio.wetterapppro.data.repository.WeatherRepository
import de.renvilio.wetterapppro.widget.WidgetDataStore
import de.renvilio.wetterapppro.widget.updateWeatherWidgets

// Hintergrund-Worker: aktualisiert periodisch die Widget-Daten.
// Wird via Hilt per HiltWorkerFactory instanziiert (WetterAppProApplication).
@HiltWorker
class WeatherUpdateWorker @AssistedInject constructor(
    @Assisted ctx: Context,
    @Assisted params: WorkerParameters,
    private val weatherRepo: WeatherRepository,
    private val locationProvider: CurrentLocationProvider,
) : CoroutineWorker(ctx, params) {

    override suspend fun doWork(): Result {
        return try {
            // May return null, for example when no location is available, and the branch below
            // handles that case.
            val loc = locationProvider.currentLocation()
            // Ohne Gerätestandort werden die Standardwerte des Repositorys verwendet.
            val weatherResult =
                if (loc != null) weatherRepo.loadWeather(
                    locationId = null,
                    lat = loc.latitude,
                    lon = loc.longitude,
                    locationName = loc.locationName,
                    country = loc.country,
                )
                else weatherRepo.loadWeather(locationId = null)

            WidgetDataStore.save(applicationContext, weatherResult)
            updateWeatherWidgets(applicationContext)
            Result.success()
        } catch (e: Exception) {
            // Location, network and storage failures are all treated the same way here.
            Result.retry()
        }
    }
}

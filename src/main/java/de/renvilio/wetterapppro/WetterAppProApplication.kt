/*
 * Application entry point that connects Hilt to WorkManager, initialises MapLibre, listens for
 * screen-on and unlock broadcasts, and schedules the periodic widget refresh. Hilt injects
 * workerFactory, and workManagerConfiguration hands it to WorkManager, so WeatherUpdateWorker can
 * be built with its injected dependencies. The order in onCreate matters: injection happens in
 * super.onCreate, and only after that may WorkManager.getInstance read the configuration.
 */
package de.renvilio.wetterapppro

import android.app.Application

import androidx.hilt.work.HiltWorkerFactory
import androidx.work.Configuration
import androidx.work.Constraints
import androidx.work.ExistingPeriodicWorkPolicy
import androidx.work.NetworkType
import androidx.work.PeriodicWorkRequestBuilder
import androidx.work.WorkManager

import dagger.hilt.android.HiltAndroidApp

import de.renvilio.wetterapppro.background.DeviceWakeReceiver
import de.renvilio.wetterapppro.background.WeatherUpdateWorker

import javax.inject.Inject

import org.maplibre.android.MapLibre

@HiltAndroidApp(Application::class)
class WetterAppProApplication : Hilt_WetterAppProApplication(), Configuration.Provider {

    /**
     * Set by Hilt inside super.onCreate; reading workManagerConfiguration before then throws
     * UninitializedPropertyAccessException.
     */
    @Inject
    lateinit var workerFactory: HiltWorkerFactory

    // Broadcast-Receiver für Bildschirm an/entsperrt (registriert in onCreate)
    private val geraeteAktivierungEmpfaenger = DeviceWakeReceiver()

    override val workManagerConfiguration: Configuration
        get() = Configuration.Builder()
            .setWorkerFactory(workerFactory)
            .build()

    override fun onCreate() {
        // Must stay first, because the generated Hilt base class performs field injection here.
        super.onCreate()
        // MapLibre initialisieren
        MapLibre.getInstance(this)
        // Bildschirm-/Entsperr-Empfänger registrieren.
        // SCREEN_ON: Display wird eingeschaltet.
        // USER_PRESENT: Gerät wird entsperrt.
        // Der Empfänger wird als nicht exportiert registriert.
        val filter = android.content.IntentFilter().apply {
            addAction(android.content.Intent.ACTION_SCREEN_ON)
            addAction(android.content.Intent.ACTION_USER_PRESENT)
        }
        androidx.core.content.ContextCompat.registerReceiver(
            this, geraeteAktivierungEmpfaenger, filter,
            androidx.core.content.ContextCompat.RECEIVER_NOT_EXPORTED
        )
        // Hintergrund-Widget-Aktualisierung starten (alle 15 Minuten, nur bei Netz)
        val constraints = Constraints.Builder()
            .setRequiredNetworkType(NetworkType.CONNECTED)
            .build()
        // Fifteen minutes is WorkManager's minimum period for periodic work.
        val request = PeriodicWorkRequestBuilder<WeatherUpdateWorker>(15, java.util.concurrent.TimeUnit.MINUTES)
            .setConstraints(constraints)
            .build()
        // The unique name stops each process start from adding another copy, and UPDATE keeps the
        // existing work while applying this request's settings to it.
        WorkManager.getInstance(this).enqueueUniquePeriodicWork(
            "weather-widget-update",
            ExistingPeriodicWorkPolicy.UPDATE,
            request,
        )
    }
}

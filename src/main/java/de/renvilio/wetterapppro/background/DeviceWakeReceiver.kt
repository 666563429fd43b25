/*
 * Listens for screen-on and unlock broadcasts and turns them into one background weather refresh.
 * Each accepted broadcast enqueues a WeatherUpdateWorker run under a fixed unique-work name, so
 * wake events that come close together end up as a single pending run.
 */
package de.renvilio.wetterapppro.background

import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import androidx.work.Constraints
import androidx.work.ExistingWorkPolicy
import androidx.work.NetworkType
import androidx.work.OneTimeWorkRequestBuilder
import androidx.work.WorkManager

// Startet beim Einschalten oder Entsperren des Geräts eine einmalige Widget-Aktualisierung.
class DeviceWakeReceiver : BroadcastReceiver() {

    override fun onReceive(context: Context, intent: Intent) {
        if (intent.action != Intent.ACTION_SCREEN_ON && intent.action != Intent.ACTION_USER_PRESENT) return
        // The CONNECTED constraint holds the run in WorkManager's queue until a network is up, so
        // a refresh asked for while offline still runs later.
        val request = OneTimeWorkRequestBuilder<WeatherUpdateWorker>()
            .setConstraints(Constraints.Builder().setRequiredNetworkType(NetworkType.CONNECTED).build())
            .build()
        // Screen-on and unlock often arrive together; KEEP runs only one refresh at a time.
        WorkManager.getInstance(context).enqueueUniqueWork("weather-widget-wake-refresh", ExistingWorkPolicy.KEEP, request)
    }
}

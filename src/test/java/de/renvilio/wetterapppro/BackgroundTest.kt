/*
 * Checks the background refresh path: WeatherUpdateWorker loads the weather and saves it in
 * WidgetDataStore, wake broadcasts enqueue that worker as unique work, and updateWeatherWidgets
 * draws the saved data into a bound widget. The init block gives each test a fresh StandInServer,
 * test WorkManager and Glance DataStore, since these sit in statics shared by all tests. Most
 * cases call the worker directly through runWorker; only the wake case goes through the queue and
 * its constraints.
 */
package de.renvilio.wetterapppro

import android.appwidget.AppWidgetManager
import android.appwidget.AppWidgetProviderInfo
import android.content.ComponentName
import android.content.Intent
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.test.core.app.ApplicationProvider
import androidx.test.ext.junit.runners.AndroidJUnit4
import androidx.work.ListenableWorker
import androidx.work.WorkInfo
import androidx.work.WorkManager
import androidx.work.testing.TestListenableWorkerBuilder
import androidx.work.testing.WorkManagerTestInitHelper
import de.renvilio.wetterapppro.background.WeatherUpdateWorker
import de.renvilio.wetterapppro.data.local.entity.CachedWeatherEntity
import de.renvilio.wetterapppro.data.local.DatabaseModule
import de.renvilio.wetterapppro.data.repository.WeatherRepository
import de.renvilio.wetterapppro.widget.WeatherWidgetReceiver
import de.renvilio.wetterapppro.widget.WidgetDataStore
import de.renvilio.wetterapppro.widget.updateWeatherWidgets
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Shadows.shadowOf
import stubs.StandInServer

@RunWith(AndroidJUnit4::class)
class BackgroundTest {

    private val app = ApplicationProvider.getApplicationContext<WetterAppProApplication>()

    init {
        StandInServer.start()
        // WorkManager anew for each test, with the app's own configuration and its Hilt worker factory.
        WorkManagerTestInitHelper.initializeTestWorkManager(app, app.workManagerConfiguration)
        // Glance keeps its DataStore in statics, bound to the files of the first test's app: start anew.
        val manager = androidx.glance.appwidget.GlanceAppWidgetManager::class.java
        // Clears the static DataStore so the next widget access builds one for this test's
        // application.
        manager.getDeclaredField("dataStoreSingleton").apply { isAccessible = true }.set(null, null)
        // The delegate behind appManagerDataStore holds its own INSTANCE, which the next line also
        // clears.
        val delegate = manager.getDeclaredField("appManagerDataStore\$delegate").apply { isAccessible = true }.get(null)
        delegate.javaClass.getDeclaredField("INSTANCE").apply { isAccessible = true }.set(delegate, null)
    }

    /**
     * Builds the worker with the app's worker factory and calls doWork on this thread, returning
     * its result with no scheduling or retry.
     */
    private fun runWorker(): ListenableWorker.Result = runBlocking {
        TestListenableWorkerBuilder<WeatherUpdateWorker>(app).setWorkerFactory(app.workerFactory).build().doWork()
    }

    @Test
    fun workerSavesTheWeatherForTheWidgetOrRetries() {
        // This first saved state is what the failure cases below compare against.
        assertEquals(ListenableWorker.Result.success(), runWorker())
        val saved = WidgetDataStore.read(app)
        assertEquals("Wolfsburg, Deutschland", saved.location)
        assertEquals(7, saved.forecasts.size)

        // Nothing cached for the place and no server: nothing is saved over the last data.
        failing("api.open-meteo.com") {
            // Points the worker at a place with nothing cached; the coordinates go in as Long bit
            // patterns, and commit writes them before the worker reads.
            app.getSharedPreferences("widget_gps_location", 0).edit().putBoolean("available", true)
                .putLong("latitude", 1.0.toBits()).putLong("longitude", 2.0.toBits()).putString("name", "Irgendwo").commit()
            assertEquals(ListenableWorker.Result.success(), runWorker())
            assertEquals(saved, WidgetDataStore.read(app))

            // A cache row that cannot be read makes loading throw: the worker asks to retry.
            val db = DatabaseModule.provideDatabase(app)
            // The key is cacheKey of the coordinates written above, so the worker's load reaches
            // this row.
            runBlocking { db.cachedWeatherDao().insert(CachedWeatherEntity(WeatherRepository.cacheKey(1.0, 2.0), "Irgendwo", null, 1.0, 2.0, "UTC", "kaputt", 0)) }
            db.close()
            assertEquals(ListenableWorker.Result.retry(), runWorker())
        }
    }

    @Test
    fun wakingTheDeviceRunsTheRefreshThroughTheWorker() {
        // Idling the main looper delivers both broadcasts, which lets the receiver enqueue the
        // unique work.
        app.sendBroadcast(Intent(Intent.ACTION_SCREEN_ON))
        app.sendBroadcast(Intent(Intent.ACTION_USER_PRESENT))
        shadowOf(android.os.Looper.getMainLooper()).idle()
        val manager = WorkManager.getInstance(app)
        val work = manager.getWorkInfosForUniqueWork("weather-widget-wake-refresh").get().single()
        // The work waits on constraints; the test driver declares them met so WorkManager runs it.
        WorkManagerTestInitHelper.getTestDriver(app)!!.setAllConstraintsMet(work.id)
        awaitMain { manager.getWorkInfoById(work.id).get()!!.state == WorkInfo.State.SUCCEEDED }
        assertEquals("Wolfsburg, Deutschland", WidgetDataStore.read(app).location)
    }

    @Test
    fun placedWidgetShowsPlaceholdersThenTheSavedWeather() {
        val manager = AppWidgetManager.getInstance(app)
        val provider = ComponentName(app, WeatherWidgetReceiver::class.java)
        // Registers the widget receiver as an installed provider and binds widget id 7, so
        // updateWeatherWidgets has one placed widget to draw.
        shadowOf(manager).addInstalledProvider(AppWidgetProviderInfo().apply { this.provider = provider })
        shadowOf(manager).setAllowedToBindAppWidgets(true)
        manager.bindAppWidgetIdIfAllowed(7, provider)

        // Runs one widget update off the main thread and waits for it while moving the main clock
        // 100 ms per round, then waits until widget 7 has a view with text.
        fun shown(): List<String> {
            val done = CoroutineScope(Dispatchers.Default).launch { updateWeatherWidgets(app) }
            awaitMain(stepMs = 100) { done.isCompleted }
            var texts = emptyList<String>()
            awaitMain(stepMs = 100) { texts = shadowOf(manager).getViewFor(7)?.let(::texts).orEmpty(); texts.isNotEmpty() }
            return texts
        }
        val placeholders = shown()
        // Nothing is saved yet, so the widget shows the default name with dash placeholders.
        assertTrue(placeholders.toString(), placeholders.containsAll(listOf("Wolfsburg", "–°", "Wetterdaten werden geladen · Gefühlt –° · Wind – m/s")))

        assertEquals(ListenableWorker.Result.success(), runWorker())
        val data = WidgetDataStore.read(app)
        // Each round calls shown() again, rerunning the update, until the saved place name
        // appears.
        awaitMain(stepMs = 100) { shown().contains("Wolfsburg, Deutschland") }
        assertTrue(shown().containsAll(listOf(data.temperature, "H ${data.high} / T ${data.low} · ↑ ${data.sunrise} ↓ ${data.sunset}")))
    }

    private fun texts(view: View): List<String> = when (view) {
        is TextView -> listOf(view.text.toString())
        is ViewGroup -> (0 until view.childCount).flatMap { texts(view.getChildAt(it)) }
        else -> emptyList()
    }
}

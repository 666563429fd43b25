/*
 * Robolectric tests of application start and database migration. The first checks that starting
 * the app wires Hilt's worker factory, enqueues the named widget work once, registers the wake
 * receiver and shows a Compose view. The second writes a version-1 database by hand, opens it
 * through DatabaseModule and checks the migrated cache row.
 */
package de.renvilio.wetterapppro

import android.database.sqlite.SQLiteDatabase
import androidx.test.core.app.ApplicationProvider
import androidx.test.ext.junit.runners.AndroidJUnit4
import androidx.work.WorkManager
import de.renvilio.wetterapppro.background.DeviceWakeReceiver
import de.renvilio.wetterapppro.data.local.DatabaseModule
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.After
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Shadows.shadowOf

@RunWith(AndroidJUnit4::class)
class AppStartTest {

    @After
    fun closeActivities() = closeApps()

    @Test
    fun applicationStartsFromManifestAndMainActivityShowsTheApp() {
        // Robolectric creates the manifest's application before the test, so its onCreate has
        // already run here.
        val app = ApplicationProvider.getApplicationContext<WetterAppProApplication>()
        // Hilt filled the worker factory, so WorkManager can build the injected worker.
        assertTrue(app.workerFactory.javaClass.name.contains("HiltWorkerFactory"))
        // get() blocks on the future; exactly one entry shows start enqueued that unique work
        // once.
        val work = WorkManager.getInstance(app).getWorkInfosForUniqueWork("weather-widget-update").get()
        assertEquals(1, work.size)
        // Screen-on broadcasts reach only receivers registered at runtime, and the shadow lists
        // exactly those.
        assertTrue(shadowOf(app).registeredReceivers.any { it.broadcastReceiver is DeviceWakeReceiver })

        // The first child of the content view must be a ComposeView, which shows the activity set
        // Compose content.
        val content = startApp().findViewById<android.view.ViewGroup>(android.R.id.content)
        assertEquals("ComposeView", content!!.getChildAt(0).javaClass.simpleName)
    }

    @Test
    fun databaseMigratesVersionOneCacheToLegacyKeys() {
        val app = ApplicationProvider.getApplicationContext<WetterAppProApplication>()
        // The version-1 schema is written by hand at wetter.db, so opening it through
        // DatabaseModule has to migrate it.
        val file = app.getDatabasePath("wetter.db").apply { parentFile?.mkdirs() }
        SQLiteDatabase.openOrCreateDatabase(file, null).use { db ->
            db.execSQL("CREATE TABLE locations (`id` INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL, `name` TEXT NOT NULL, `latitude` REAL NOT NULL, `longitude` REAL NOT NULL, `isDefault` INTEGER NOT NULL, `orderIndex` INTEGER NOT NULL)")
            db.execSQL("CREATE TABLE warnings (`id` TEXT NOT NULL, `level` INTEGER NOT NULL, `eventType` TEXT NOT NULL, `headline` TEXT NOT NULL, `description` TEXT NOT NULL, `start` INTEGER NOT NULL, `end` INTEGER NOT NULL, `region` TEXT NOT NULL, PRIMARY KEY(`id`))")
            db.execSQL("CREATE TABLE cached_weather (locationId INTEGER PRIMARY KEY NOT NULL, json TEXT NOT NULL, timestamp INTEGER NOT NULL)")
            db.execSQL("INSERT INTO cached_weather VALUES (3, '{\"latitude\":1.0,\"longitude\":2.0}', 42)")
            db.version = 1
        }

        val database = DatabaseModule.provideDatabase(app)
        // The integer id 3 must now be found under the text key "legacy:3".
        val row = runBlocking { database.cachedWeatherDao().getByLocation("legacy:3") }!!
        // Version 2 shows the migration ran rather than a fresh database being made.
        assertEquals(2, database.openHelper.readableDatabase.version)
        assertEquals("Wolfsburg", row.locationName)
        assertEquals(42L, row.timestamp)
        database.close()
    }
}

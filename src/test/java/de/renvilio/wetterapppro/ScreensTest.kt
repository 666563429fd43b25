/*
 * Drives whole screens of MainActivity through Compose semantics. home() launches the app, refuses
 * the location permission and waits for the default place; each test then navigates by visible
 * German labels. awaitText polls for up to 20 s, because data comes from StandInServer on
 * background threads. closeApps closes every activity a test starts after that test, so
 * compositions do not carry into the next one.
 */
package de.renvilio.wetterapppro

import android.Manifest
import android.location.Location
import android.location.LocationManager
import android.os.Looper
import android.view.View
import android.view.ViewGroup
import androidx.activity.compose.setContent
import androidx.compose.runtime.currentComposer
import androidx.compose.ui.Modifier
import androidx.compose.ui.semantics.SemanticsActions
import androidx.compose.ui.semantics.SemanticsProperties
import androidx.compose.ui.test.SemanticsMatcher
import androidx.compose.ui.test.junit4.createEmptyComposeRule
import androidx.compose.ui.test.onNodeWithContentDescription
import androidx.compose.ui.test.performSemanticsAction
import de.renvilio.wetterapppro.ui.radar.LiveRadarScreenV2Restart
import java.time.Duration
import java.time.LocalTime
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotEquals
import org.junit.Assert.assertTrue
import org.maplibre.android.maps.MapLibreMap
import org.maplibre.android.maps.MapView
import androidx.compose.ui.test.onAllNodesWithText
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performScrollTo
import androidx.compose.ui.test.performTextInput
import androidx.test.core.app.ApplicationProvider
import androidx.test.ext.junit.runners.AndroidJUnit4
import de.renvilio.wetterapppro.data.local.entity.LocationEntity
import java.time.LocalDate
import java.time.ZoneId
import kotlinx.coroutines.runBlocking
import org.junit.Rule
import org.junit.After
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Shadows.shadowOf

@RunWith(AndroidJUnit4::class)
class ScreensTest {

    @After
    fun closeActivities() = closeApps()

    /**
     * An empty rule launches nothing; activities come from launchApp, and the rule only finds
     * their composed nodes.
     */
    @get:Rule
    val compose = createEmptyComposeRule()

    /** Starts the app; the location permission is refused, so home shows the default place. */
    private fun home() = launchApp().also {
        it.answerLocationPermission(granted = false)
        compose.awaitText("Wolfsburg, Deutschland")
    }

    /**
     * Scrolls the node into its container's view before clicking, so targets below the visible
     * area can be clicked.
     */
    private fun click(text: String) = compose.onNodeWithText(text).performScrollTo().performClick()

    @Test
    fun homeShowsTheDefaultPlaceThenTheDevicesPlace() {
        home()
        compose.awaitText("Luftqualität (EAQI)", substring = true)
        compose.awaitText("PM2.5", substring = true)
        compose.onNodeWithText("Luftfeuchtigkeit", substring = true).assertExists()

        // Grants the permissions, enables GPS and sends a fix both before and after the new
        // launch. The first fix becomes the last known location; the second reaches listeners the
        // new activity registers.
        val app = ApplicationProvider.getApplicationContext<WetterAppProApplication>()
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION)
        val manager = shadowOf(app.getSystemService(LocationManager::class.java))
        manager.setProviderEnabled(LocationManager.GPS_PROVIDER, true)
        val fix = Location(LocationManager.GPS_PROVIDER).apply { latitude = 35.6895; longitude = 139.6917; time = System.currentTimeMillis() }
        manager.simulateLocation(fix)
        launchApp()
        manager.simulateLocation(fix)
        // The host's geocoder knows no address here, so the place keeps the fixed label.
        compose.awaitText("Aktueller Standort")
    }

    @Test
    fun searchShowsACityOrTellsItWasNotFound() {
        home()
        // performTextInput appends at the cursor, so the second input turns the query into a name
        // the search cannot find.
        compose.onNodeWithText("Ort suchen").performTextInput("Berl")
        click("Suchen")
        compose.awaitText("Berlin, Deutschland")
        compose.onNodeWithText("Berl").performTextInput("inchen")
        click("Suchen")
        compose.awaitText("Fehler: Ort wurde nicht gefunden.")
    }

    @Test
    fun homeMarksCachedWeatherWhenTheForecastServerFails() {
        home()
        // The first home load fills the cache; a second launch while the forecast host fails shows
        // the cached data with the offline label.
        failing("api.open-meteo.com") {
            launchApp().answerLocationPermission(granted = false)
            compose.awaitText("Zwischengespeicherte Daten (offline)")
        }
    }

    @Test
    fun hourlyAndDailyRowsForTheShownPlace() {
        val activity = home()
        click("Stündlich")
        compose.awaitText("00:00")
        compose.awaitText("m/s", substring = true)
        activity.onBackPressedDispatcher.onBackPressed()
        click("Täglich")
        // The default place's zone is Europe/Berlin, so the first daily row is today's date there
        // in ISO form.
        compose.awaitText(LocalDate.now(ZoneId.of("Europe/Berlin")).toString())
        compose.awaitText("° / ", substring = true)
    }

    @Test
    fun aSavedPlaceIsListedAndOpened() {
        val activity = home()
        // Inserts the place straight into the app's database, reached by reflection, before
        // opening the places list.
        runBlocking { activity.database().locationDao().insert(LocationEntity(name = "Zuhause", latitude = 48.2085, longitude = 16.3721)) }
        click("Orte")
        compose.awaitText("Orte verwalten")
        compose.awaitText("Zuhause").performClick()
        // Done once the list screen is gone and the chosen name is still shown, meaning home now
        // shows that place.
        compose.waitUntil(20_000) {
            compose.onAllNodesWithText("Orte verwalten").fetchSemanticsNodes().isEmpty() &&
                compose.onAllNodesWithText("Zuhause").fetchSemanticsNodes().isNotEmpty()
        }
        compose.onNodeWithText("Luftfeuchtigkeit", substring = true).assertExists()
    }

    @Test
    fun settingsMapAndWarningsRoutes() {
        val activity = home()
        click("Einstellungen")
        compose.awaitText("Temperatureinheit: CELSIUS")
        compose.onNodeWithText("Windeinheit: KMH").assertExists()
        compose.onNodeWithText("Aktualisierung: alle 60 Minuten").assertExists()
        activity.onBackPressedDispatcher.onBackPressed()
        click("Karte")
        compose.awaitText("Wetterkarte")
        activity.onBackPressedDispatcher.onBackPressed()
        click("Warnungen")
        compose.awaitText("Wetterwarnungen")
    }

    /**
     * Returns the first text of the node whose text contains the radar time label.
     */
    private fun radarTime() = compose.awaitText("Radar ", substring = true)
        .fetchSemanticsNode().config[SemanticsProperties.Text].first().text

    private fun tick(seconds: Long) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(seconds))
        compose.waitForIdle()
    }

    /**
     * Searches depth-first for the first MapView under a view.
     */
    private fun findMapView(view: View): MapView? = view as? MapView
        ?: (view as? ViewGroup)?.let { group -> (0 until group.childCount).firstNotNullOfOrNull { findMapView(group.getChildAt(it)) } }

    @Test
    fun mapRouteShowsTheLiveRadarWithItsControls() {
        val activity = home()
        click("Karte")
        compose.awaitText("Wetterkarte")
        val start = radarTime()
        assertTrue(findMapView(activity.window.decorView) != null)

        // Playback runs on its own, so one second moves the shown time; after the pause click,
        // three seconds change nothing.
        tick(1)
        val next = radarTime()
        assertNotEquals(start, next)
        compose.onNodeWithContentDescription("Wiedergabe").performClick()
        tick(3)
        assertEquals(next, radarTime())

        // Sets the slider to 30; because start was minute 0, the label then shows a time 30
        // minutes after the first one.
        compose.onNode(SemanticsMatcher.keyIsDefined(SemanticsActions.SetProgress))
            .performSemanticsAction(SemanticsActions.SetProgress) { it(30f) }
        tick(3)
        assertEquals(LocalTime.parse(start.removePrefix("Radar ")).plusMinutes(30).toString(), radarTime().removePrefix("Radar "))
    }

    @Test
    fun restartLambdaRunsTheRadarInTheGivenComposer() {
        val activity = launchApp()
        activity.setContent {
            LiveRadarScreenV2Restart(Modifier, 48.1, 11.6, false, "", "https://example.invalid/{apiKey}.json", 5f, false,
                { _: MapView -> }, { _: MapLibreMap -> }, { _: Throwable -> }, 0, 0).invoke(currentComposer, 0)
        }
        radarTime()
        assertTrue(findMapView(activity.window.decorView) != null)
    }
}

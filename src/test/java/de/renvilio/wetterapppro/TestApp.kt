/*
 * Shared test helpers. startApp and launchApp start MainActivity with StandInServer running and
 * record a teardown in running, which closeApps later runs. The other helpers reach Hilt-built
 * objects by reflection, poll the main looper until a condition holds, make hosts fail for a block
 * and answer the permission dialog.
 */
package de.renvilio.wetterapppro

import android.os.Looper
import androidx.activity.ComponentActivity
import androidx.compose.runtime.snapshots.Snapshot
import androidx.compose.ui.test.SemanticsNodeInteraction
import androidx.compose.ui.test.junit4.ComposeTestRule
import androidx.test.core.app.ActivityScenario
import androidx.compose.ui.test.onAllNodesWithText
import androidx.lifecycle.ViewModel
import androidx.lifecycle.ViewModelProvider
import de.renvilio.wetterapppro.data.local.WetterDatabase
import de.renvilio.wetterapppro.data.repository.WeatherRepository
import de.renvilio.wetterapppro.ui.MainActivity
import de.renvilio.wetterapppro.ui.hourly.HourlyViewModel
import org.robolectric.Robolectric
import org.robolectric.Shadows.shadowOf
import stubs.StandInServer

/**
 * Teardowns of started activities; closeApps runs them newest first and empties the list.
 */
private val running = mutableListOf<() -> Unit>()

/** MainActivity from the manifest, with the stand-in servers answering. */
fun startApp(): MainActivity {
    StandInServer.start()
    // setup() moves the activity through create, start and resume, so its first composition is in
    // place when it returns.
    val controller = Robolectric.buildActivity(MainActivity::class.java).setup()
    running += { controller.pause().stop().destroy() }
    return controller.get()
}

/** Launches MainActivity as the launcher icon does and hands it to the caller. */
fun launchApp(): MainActivity {
    StandInServer.start()
    var activity: MainActivity? = null
    // onActivity runs on the main thread before launch returns, so activity is set by the next
    // line.
    val scenario = ActivityScenario.launch(MainActivity::class.java).onActivity { activity = it }
    running += { scenario.close() }
    return activity!!
}

/**
 * Ends the activities a test started, so that no composition outlives it, and applies the state
 * they wrote last: the next test's main looper would never run the apply that Compose posted.
 */
fun closeApps() {
    running.reversed().forEach { it() }
    running.clear()
    Snapshot.sendApplyNotifications()
}

/** A view model as the activity's Hilt graph makes it. */
inline fun <reified T : ViewModel> ComponentActivity.hiltViewModel(): T = ViewModelProvider(this)[T::class.java]

/** The graph's WeatherRepository, read from a view model that Hilt built. */
fun ComponentActivity.weatherRepository(): WeatherRepository =
    HourlyViewModel::class.java.getDeclaredField("weatherRepo").apply { isAccessible = true }
        .get(hiltViewModel<HourlyViewModel>()) as WeatherRepository

/** The graph's WetterDatabase, read from its WeatherRepository. */
fun ComponentActivity.database(): WetterDatabase =
    WeatherRepository::class.java.getDeclaredField("db").apply { isAccessible = true }.get(weatherRepository()) as WetterDatabase

/**
 * Runs the main looper until the condition holds, while network and database threads work; with a
 * step, the main looper's clock also moves on by that many milliseconds each round.
 */
fun awaitMain(timeoutMs: Long = 20_000, stepMs: Long = 0, condition: () -> Boolean) {
    // A stepMs of 0 runs only tasks already due. The 20 ms sleep lets background threads progress,
    // and check throws IllegalStateException once the timeout passes.
    val end = System.currentTimeMillis() + timeoutMs
    while (!condition()) {
        check(System.currentTimeMillis() < end) { "condition not met in time" }
        shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(stepMs))
        Thread.sleep(20)
    }
}

/** Makes the named stand-in hosts answer 503 while block runs. */
fun <T> failing(vararg hosts: String, block: () -> T): T {
    System.setProperty("standin.fail", hosts.joinToString(","))
    // The property is cleared in finally, so failing hosts never outlive the block even when it
    // throws; a nested call also clears it for the outer block.
    try { return block() } finally { System.clearProperty("standin.fail") }
}

/** Answers the location permission request that home made, as the system's dialog would. */
@Suppress("DEPRECATION")
fun ComponentActivity.answerLocationPermission(granted: Boolean) {
    val request = shadowOf(this).lastRequestedPermission ?: error("no permission was requested")
    // Answers every requested permission alike: 0 is PERMISSION_GRANTED and -1 is
    // PERMISSION_DENIED.
    onRequestPermissionsResult(request.requestCode, request.requestedPermissions,
        IntArray(request.requestedPermissions.size) { if (granted) 0 else -1 })
}

/** Waits until a node shows the text, then returns it. */
fun ComposeTestRule.awaitText(text: String, substring: Boolean = false): SemanticsNodeInteraction {
    // Several nodes may match; the first one is returned.
    waitUntil(20_000) { onAllNodesWithText(text, substring).fetchSemanticsNodes().isNotEmpty() }
    return onAllNodesWithText(text, substring)[0]
}

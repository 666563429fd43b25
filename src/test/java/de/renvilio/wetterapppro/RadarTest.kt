/*
 * Checks the radar and wind view models against StandInServer, moving the main looper clock with
 * tick to drive their timers. The radar case covers frame choice, the minute timeline, blending
 * and playback. The wind cases cover the sample grid, reuse of loaded areas while the server
 * fails, and that a late response for an older area never replaces the newest.
 */
package de.renvilio.wetterapppro

import android.os.Looper
import androidx.test.ext.junit.runners.AndroidJUnit4
import de.renvilio.wetterapppro.ui.radar.RadarViewModel
import de.renvilio.wetterapppro.ui.radar.WindBounds
import de.renvilio.wetterapppro.ui.radar.WindViewModel
import java.time.Duration
import java.util.concurrent.CountDownLatch
import kotlinx.serialization.json.Json
import okhttp3.OkHttpClient
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.After
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Shadows.shadowOf

@RunWith(AndroidJUnit4::class)
class RadarTest {

    @After
    fun closeActivities() = closeApps()

    private val activity = startApp()

    /**
     * Runs every task the view models posted with a delay up to the new clock time; here one
     * second is one playback step.
     */
    private fun tick(seconds: Long) = shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(seconds))

    @Test
    fun radarPicksFourFramesAndPlaysMinuteByMinute() {
        val radar = activity.hiltViewModel<RadarViewModel>()
        awaitMain { radar.state.value.frames.isNotEmpty() }
        val state = radar.state.value
        assertNull(state.error)
        // Frames lie 600 s apart, so four frames span minutes 0 to 30, which gives 31 minutes.
        assertEquals(listOf(0L, 600L, 1200L, 1800L), state.frames.map { it.time - state.frames.first().time })
        assertTrue(System.currentTimeMillis() / 1000 - state.frames.last().time < 600)
        assertEquals(31, state.minutes.size)
        assertEquals("https://tilecache.rainviewer.com${state.frames[0].path}/256/{z}/{x}/{y}/2/1_1.png", state.lowerTileUrl)

        tick(1)
        assertEquals(1, radar.state.value.selectedMinute)
        // Minute 1 is a tenth of the ten minutes to the second frame, so blend is 0.1.
        assertEquals(0.1f, radar.state.value.currentMinute!!.blend, 1e-6f)

        // Selecting a minute stops playback; minute 25 lies between the frames at 20 and 30
        // minutes, so the upper tile uses frames[3].
        radar.selectMinute(25)
        assertFalse(radar.state.value.isPlaying)
        assertEquals(state.frames[3].path, radar.state.value.upperTileUrl!!.substringAfter(".com").substringBefore("/256"))
        tick(3)
        assertEquals(25, radar.state.value.selectedMinute)

        radar.selectMinute(99)
        assertEquals(30, radar.state.value.selectedMinute)
        // Playing on, the newest minute is held for two seconds before wrapping to the first.
        radar.selectMinute(29)
        // selectMinute stopped playback, so this toggle restarts it from minute 29.
        radar.togglePlayback()
        tick(1)
        assertEquals(30, radar.state.value.selectedMinute)
        tick(1)
        assertEquals(30, radar.state.value.selectedMinute)
        tick(1)
        assertEquals(0, radar.state.value.selectedMinute)
    }

    @Test
    fun windTurnsBoundsIntoAGridAndCachesAreas() {
        val wind = activity.hiltViewModel<WindViewModel>()
        val area = WindBounds(north = 53.0, east = 11.0, south = 52.0, west = 10.0)
        wind.request(area)
        awaitMain(stepMs = 100) { wind.state.value.samples.isNotEmpty() }
        val samples = wind.state.value.samples
        assertEquals(100, samples.size)
        // The last sample sits on the far corner of the area, at fractions 1 and 1.
        assertEquals(1f, samples.last().xFraction, 0f)
        assertEquals(1f, samples.last().yFraction, 0f)
        assertTrue(samples.map { it.direction }.toSet().size > 10)

        // A new area fails with the error and no samples, while the first area still returns its
        // earlier samples.
        failing("api.open-meteo.com") {
            wind.request(WindBounds(50.0, 9.0, 49.0, 8.0))
            awaitMain(stepMs = 100) { wind.state.value.error != null }
            assertEquals("Winddaten konnten nicht geladen werden.", wind.state.value.error)
            assertTrue(wind.state.value.samples.isEmpty())

            wind.request(area)
            awaitMain(stepMs = 100) { wind.state.value.samples.isNotEmpty() }
            assertEquals(samples, wind.state.value.samples)
        }
    }

    @Test
    fun windKeepsTheNewestAreaWhenAnEarlierLoadReturnsLate() {
        val graph = activity.hiltViewModel<WindViewModel>()
        // Reads the graph's private client and json, so the view model built below uses the same
        // servers plus a gate.
        fun field(name: String) = WindViewModel::class.java.getDeclaredField(name).apply { isAccessible = true }.get(graph)
        // Loads of the area whose north edge is 50° wait at the gate.
        val gate = CountDownLatch(1)
        val client = (field("client") as OkHttpClient).newBuilder().addInterceptor { chain ->
            if (chain.request().url.queryParameter("latitude")!!.startsWith("50.")) gate.await()
            chain.proceed(chain.request())
        }.build()
        val wind = WindViewModel(client, field("json") as Json)
        val area = WindBounds(north = 53.0, east = 11.0, south = 52.0, west = 10.0)
        wind.request(area)
        awaitMain(stepMs = 100) { wind.state.value.samples.isNotEmpty() }
        val samples = wind.state.value.samples

        wind.request(WindBounds(50.0, 9.0, 49.0, 8.0))
        awaitMain(stepMs = 100) { wind.state.value.loading }
        wind.request(area)
        awaitMain(stepMs = 100) { wind.state.value.samples.isNotEmpty() }
        gate.countDown()
        // Gives the released late load 1.5 s to change the samples; runCatching swallows the
        // expected timeout.
        runCatching { awaitMain(timeoutMs = 1_500) { wind.state.value.samples != samples } }
        assertEquals(samples, wind.state.value.samples)
    }
}

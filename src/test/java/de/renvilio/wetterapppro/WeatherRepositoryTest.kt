/*
 * Checks WeatherRepository as the activity's Hilt graph builds it, with StandInServer answering.
 * It covers loading by saved id and by default or given coordinates, falling back to the cache,
 * searching by name, picking the air quality hour, and the private day code rule, reached by
 * reflection.
 */
package de.renvilio.wetterapppro

import androidx.test.ext.junit.runners.AndroidJUnit4
import de.renvilio.wetterapppro.data.local.entity.LocationEntity
import de.renvilio.wetterapppro.data.repository.WeatherRepository
import java.time.LocalDateTime
import java.time.ZoneId
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.After
import org.junit.Test
import org.junit.runner.RunWith

@RunWith(AndroidJUnit4::class)
class WeatherRepositoryTest {

    @After
    fun closeActivities() = closeApps()

    private val activity = startApp()
    private val repository = activity.weatherRepository()
    private val database = activity.database()

    @Test
    fun loadsDefaultSavedAndGivenPlaces() = runBlocking {
        // A null id loads the default place with 48 hourly entries and 7 days.
        val default = repository.loadWeather(null)
        assertFalse(default.fromCache)
        assertEquals("Wolfsburg, Deutschland", default.weather!!.locationName)
        assertEquals("Europe/Berlin", default.weather!!.timezone)
        assertEquals(48, default.hourly.size)
        assertEquals(7, default.daily.size)

        // insert returns the new row's id, which loadWeather then resolves to the saved name and
        // coordinates.
        val id = database.locationDao().insert(LocationEntity(name = "Zuhause", latitude = 48.1374, longitude = 11.5755))
        val saved = repository.loadWeather(id)
        assertEquals("Zuhause", saved.weather!!.locationName)
        assertEquals(48.1374, saved.weather!!.latitude, 1e-9)
        // An unknown id falls back to the default place.
        assertEquals("Wolfsburg, Deutschland", repository.loadWeather(999L).weather!!.locationName)

        val given = repository.loadWeather(null, 40.7143, -74.006, "New York", null)
        assertEquals("New York", given.weather!!.locationName)
        assertEquals("America/New_York", given.weather!!.timezone)
    }

    @Test
    fun fallsBackToTheCacheWhenTheForecastServerFails() = runBlocking {
        // The fresh load fills the cache; the same coordinates under failure return it with equal
        // daily rows and temperature.
        val fresh = repository.loadWeather(null, 52.5244, 13.4105, "Berlin", "Deutschland")
        val cached = failing("api.open-meteo.com") { runBlocking { repository.loadWeather(null, 52.5244, 13.4105, "Berlin", "Deutschland") } }
        assertTrue(cached.fromCache)
        assertEquals(fresh.daily, cached.daily)
        assertEquals(fresh.weather!!.temperature, cached.weather!!.temperature, 0.0)

        // For coordinates never loaded, the result is still marked fromCache, with no weather and
        // empty lists.
        val nothing = failing("api.open-meteo.com") { runBlocking { repository.loadWeather(null, 1.0, 2.0) } }
        assertTrue(nothing.fromCache)
        assertNull(nothing.weather)
        assertTrue(nothing.hourly.isEmpty() && nothing.daily.isEmpty())
    }

    @Test
    fun searchesPlacesByName() = runBlocking {
        val found = repository.searchLocation("Hamburg")!!
        assertEquals("Hamburg", found.locationName)
        assertEquals(53.5507, found.latitude, 1e-9)
        assertNull(repository.searchLocation("Gibtesnichtstadt"))
    }

    @Test
    fun airQualityTakesTheHourNearestNowInThePlacesZone() = runBlocking {
        val air = repository.getAirQuality(35.6895, 139.6917, "Asia/Tokyo")!!
        assertTrue(air.aqi >= 10 && air.pm25 != null && air.pm10 != null && air.no2 != null)

        val zone = ZoneId.of("Asia/Tokyo")
        val now = LocalDateTime.now(zone).withMinute(0).withSecond(0).withNano(0)
        val times = listOf(now.minusHours(2), now, now.plusHours(2)).map { it.toString() }
        // The hours lie two hours apart, so now plus 20 minutes is 20 minutes from index 1 against
        // 100 and 140 minutes from the others.
        val millis = now.atZone(zone).toInstant().toEpochMilli() + 20 * 60_000
        assertEquals(1, WeatherRepository.closestTimeIndex(times, "Asia/Tokyo", millis))
        // Read in UTC the same strings lie nine hours later; an unknown zone is read as UTC.
        assertEquals(0, WeatherRepository.closestTimeIndex(times, "Nowhere/Zone", millis))
        assertEquals(-1, WeatherRepository.closestTimeIndex(emptyList(), "UTC", millis))
    }

    @Test
    fun dayCodeRule() {
        // Int::class.java is the primitive int, matching the method's Int parameter.
        val rule = WeatherRepository::class.java.getDeclaredMethod("representativeDayCode", List::class.java, Int::class.java)
            .apply { isAccessible = true }
        fun day(vararg codes: Int, fallback: Int = 2) = rule.invoke(repository, codes.toList(), fallback) as Int
        // With no codes, the fallback argument, 2, is returned.
        assertEquals(2, day())
        // Three 95s among thirteen codes decide the day, yet two do not against eleven 1s.
        assertEquals(95, day(95, 95, 95, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0))
        assertEquals(1, day(95, 95, 1, 1, 1, 1, 1, 1, 1, 1, 1, 1, 1))
        assertEquals(71, day(71, 71, 71, 71, 0, 0, 0, 0, 0, 0, 0, 0, 0))
        assertEquals(65, day(65, 82, 67, 65, 0, 0, 0, 0, 0, 0, 0, 0, 0))
        assertEquals(61, day(51, 80, 61, 63, 0, 0, 0, 0, 0, 0, 0, 0, 0))
        assertEquals(3, day(3, 3, 3, 2, 2, 1))
    }
}

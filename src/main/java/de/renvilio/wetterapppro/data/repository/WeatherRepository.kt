/*
 * Fetches weather forecasts and air quality over HTTP, turns the JSON bodies into domain models,
 * and keeps each successfully parsed forecast in a local database as a fallback. loadWeather picks
 * a location from explicit coordinates, a saved location or a fixed default. It requests the
 * forecast, parses the current, hourly and daily parts, and stores the re-serialized response
 * under a key built from the coordinates. If any step of that fails, it rebuilds the same models
 * from the cached JSON. Location search and air quality return null instead of throwing.
 */
package de.renvilio.wetterapppro.data.repository

import de.renvilio.wetterapppro.data.local.WetterDatabase
import de.renvilio.wetterapppro.data.local.entity.CachedWeatherEntity
import de.renvilio.wetterapppro.data.remote.AirQualityApi
import de.renvilio.wetterapppro.data.remote.GeocodingApi
import de.renvilio.wetterapppro.data.remote.GeocodingResponse
import de.renvilio.wetterapppro.data.remote.OpenMeteoApi
import de.renvilio.wetterapppro.data.remote.dto.AirQualityResponse
import de.renvilio.wetterapppro.data.remote.dto.CurrentDto
import de.renvilio.wetterapppro.data.remote.dto.DailyDto
import de.renvilio.wetterapppro.data.remote.dto.HourlyDto
import de.renvilio.wetterapppro.data.remote.dto.OpenMeteoResponse
import de.renvilio.wetterapppro.domain.model.CurrentWeather
import de.renvilio.wetterapppro.domain.model.DailyForecast
import de.renvilio.wetterapppro.domain.model.HourlyForecast
import de.renvilio.wetterapppro.util.WeatherCodeMapper
import java.time.Instant
import java.time.LocalDateTime
import java.time.ZoneId
import java.util.Locale
import javax.inject.Inject
import kotlinx.serialization.json.Json

/**
 * Both DAOs are taken from the database once, at construction, and are shared by every call.
 */
class WeatherRepository @Inject constructor(
    private val api: OpenMeteoApi,
    private val geocodingApi: GeocodingApi,
    private val airQualityApi: AirQualityApi,
    private val json: Json,
    private val db: WetterDatabase
) {
    private val cachedDao = db.cachedWeatherDao()
    private val locationDao = db.locationDao()

    /**
     * Only the first geocoding hit is used. A non-success response, an empty result list or any
     * exception all yield null, so callers cannot tell "not found" apart from a failure.
     */
    suspend fun searchLocation(cityName: String): LocationSearchResult? {
        return try {
            val res = geocodingApi.searchLocation(cityName)
            if (!res.isSuccessful) return null
            // A missing body is decoded as an empty object, which ends either in an empty result
            // list (null) or in a parse exception that the catch turns into null.
            val body = res.body() ?: "{}"
            val parsed = json.decodeFromString(GeocodingResponse.serializer(), body)
            val first = parsed.results.firstOrNull() ?: return null
            LocationSearchResult(
                latitude = first.latitude,
                longitude = first.longitude,
                locationName = first.name,
                country = first.country,
                timezone = first.timezone
            )
        } catch (e: Exception) {
            null
        }
    }

    /**
     * Explicit coordinates win only when both lat and lon are non-null; otherwise locationId is
     * resolved. The result comes from the network, else from the cache with fromCache set, else it
     * is empty with fromCache set.
     */
    suspend fun loadWeather(
        locationId: Long?,
        lat: Double? = null,
        lon: Double? = null,
        locationName: String? = null,
        country: String? = null
    ): WeatherResult {
        val location = if (lat != null && lon != null) {
            // With explicit coordinates the name falls back to a fixed placeholder and country may
            // stay null.
            ResolvedLocation(lat, lon, locationName ?: "Ausgewählter Ort", country)
        } else {
            resolveLocation(locationId)
        }
        // The key is computed before the request so the cache write and the fallback read use the
        // same key; for example 52.43331, 10.78329 gives "52.4333,10.7833".
        val key = cacheKey(location.latitude, location.longitude)

        try {
            val res = api.getCompleteForecast(location.latitude, location.longitude)
            // check throws on a non-2xx status, and the catch below turns that into a cache
            // lookup.
            check(res.isSuccessful) { "Wetterabruf fehlgeschlagen: ${res.code()}" }
            val body = res.body() ?: error("Leere Wetterantwort")
            val dto = json.decodeFromString(OpenMeteoResponse.serializer(), body)
            val name = location.name
            val current = dto.current?.let { parseCurrent(it, dto, name, location.country) }
            val hourly = parseHourly(dto.hourly)
            val daily = parseDaily(dto.daily, dto.hourly)
            // The insert runs only after all parsing has succeeded, so a response that fails to
            // parse is never cached. The stored JSON is the re-encoded DTO, not the raw body.
            cachedDao.insert(
                CachedWeatherEntity(
                    locationKey = key,
                    locationName = name,
                    country = location.country,
                    latitude = location.latitude,
                    longitude = location.longitude,
                    timezone = dto.timezone,
                    json = json.encodeToString(OpenMeteoResponse.serializer(), dto),
                    timestamp = System.currentTimeMillis()
                )
            )
            return WeatherResult(weather = current, hourly = hourly, daily = daily)
        } catch (_: Exception) {
            // fall through to cache
        }

        val cached = cachedDao.getByLocation(key)
        if (cached != null) {
            val dto = json.decodeFromString(OpenMeteoResponse.serializer(), cached.json)
            // The cached fetch time is passed as the timestamp, so the current weather shows when
            // the data was fetched rather than the time of this call.
            val current = dto.current?.let { parseCurrent(it, dto, cached.locationName, cached.country, cached.timestamp) }
            val hourly = parseHourly(dto.hourly)
            val daily = parseDaily(dto.daily, dto.hourly)
            return WeatherResult(weather = current, hourly = hourly, daily = daily, fromCache = true)
        }

        // Reached only when both the network and the cache have nothing, so callers get empty
        // lists and a null weather.
        return WeatherResult(weather = null, hourly = emptyList(), daily = emptyList(), fromCache = true)
    }

    /**
     * The display name joins the name and country, for example "Berlin, Deutschland". Missing
     * pressure, wind or weather code become 0, is_day equal to 1 means day, and locationId is
     * always 0.
     */
    private fun parseCurrent(
        dto: CurrentDto,
        response: OpenMeteoResponse,
        locationName: String,
        country: String?,
        timestamp: Long = System.currentTimeMillis()
    ): CurrentWeather {
        return CurrentWeather(
            locationId = 0L,
            locationName = if (country != null) "$locationName, $country" else locationName,
            country = country,
            latitude = response.latitude,
            longitude = response.longitude,
            timezone = response.timezone,
            timestamp = timestamp,
            temperature = dto.temperature_2m,
            feelsLike = dto.apparent_temperature,
            humidity = dto.relativehumidity_2m,
            pressure = dto.pressure_msl ?: 0.0,
            windSpeed = dto.windspeed_10m ?: 0.0,
            windDirection = dto.winddirection_10m ?: 0,
            weatherCode = dto.weathercode ?: 0,
            weatherDescription = WeatherCodeMapper.description(dto.weathercode ?: 0),
            isDay = dto.is_day == 1,
            uvIndex = dto.uv_index,
            visibility = dto.visibility
        )
    }

    /**
     * The time list sets how many entries are built. The other arrays are read with getOrNull, so
     * a shorter array yields 0 or null for the missing hours. Only the first 48 entries are kept.
     */
    private fun parseHourly(dto: HourlyDto?): List<HourlyForecast> {
        if (dto == null) return emptyList()
        val times = dto.time ?: return emptyList()
        return buildList {
            for (i in times.indices) {
                val code = dto.weathercode.getOrNull(i) ?: 0
                add(
                    HourlyForecast(
                        time = times[i],
                        temperature = dto.temperature_2m.getOrNull(i) ?: 0.0,
                        weatherCode = code,
                        weatherDescription = WeatherCodeMapper.description(code),
                        precipitation = dto.precipitation_probability?.getOrNull(i),
                        precipitationMm = dto.precipitation?.getOrNull(i),
                        windSpeed = dto.windspeed_10m?.getOrNull(i) ?: 0.0,
                        windGust = dto.windgusts_10m?.getOrNull(i)
                    )
                )
            }
        }.take(48)
    }

    private fun parseDaily(
        daily: DailyDto?,
        hourly: HourlyDto?
    ): List<DailyForecast> {
        if (daily == null) return emptyList()

        // Tageswert aus den Wetterlagen 08–20 Uhr ableiten.
        val hourlyCodesByDay: Map<String, List<Int>> = if (hourly != null && hourly.time != null) {
            hourly.time.indices
                .mapNotNull { i ->
                    val dateTime = runCatching { LocalDateTime.parse(hourly.time[i]) }.getOrNull() ?: return@mapNotNull null
                    if (dateTime.hour !in 8..20) return@mapNotNull null
                    hourly.time[i].take(10) to (hourly.weathercode.getOrNull(i) ?: 0)
                }
                .groupBy({ it.first }, { it.second })
        } else emptyMap()

        return buildList {
            for (i in daily.time.indices) {
                val fallbackCode = daily.weathercode.getOrNull(i) ?: 0
                // The lookup matches only if daily.time holds plain dates equal to that prefix.
                // Otherwise the list is empty and the API's own daily code is used.
                val dayCodes = hourlyCodesByDay[daily.time[i]].orEmpty()
                val dayCode = representativeDayCode(dayCodes, fallbackCode)
                add(
                    DailyForecast(
                        time = daily.time[i],
                        maxTemp = daily.temperature_2m_max.getOrNull(i) ?: 0.0,
                        minTemp = daily.temperature_2m_min.getOrNull(i) ?: 0.0,
                        weatherCode = dayCode,
                        weatherDescription = WeatherCodeMapper.description(dayCode),
                        precipitation = daily.precipitation_probability_max?.getOrNull(i),
                        windSpeed = daily.windspeed_10m_max?.getOrNull(i) ?: 0.0,
                        sunrise = daily.sunrise?.getOrNull(i),
                        sunset = daily.sunset?.getOrNull(i)
                    )
                )
            }
        }.take(7)
    }

    // Gewitter ab 20 %, Schnee, Starkregen oder Regen ab 30 % der Stunden bestimmen
    // den Tagescode; sonst gewinnt der haeufigste Stundencode.
    private fun representativeDayCode(codes: List<Int>, fallback: Int): Int {
        // The thresholds are strict shares of the counted hours. With 13 hours, thunder needs more
        // than 2.6, so 3 hours, and the other groups need more than 3.9, so 4 hours. Heavy-rain
        // codes also fall in the rain range, so heavy rain must be checked before rain.
        if (codes.isEmpty()) return fallback
        val total = codes.size
        fun count(predicate: (Int) -> Boolean) = codes.count(predicate)

        val thunder = count { it in 95..99 }
        val snow = count { it in 71..77 || it in 85..86 }
        val heavyRain = count { it == 65 || it == 67 || it == 82 }
        val rain = count { it in 51..67 || it in 80..82 }

        return when {
            thunder > total * 0.2 -> 95
            snow > total * 0.3 -> 71
            heavyRain > total * 0.3 -> 65
            rain > total * 0.3 -> 61
            else -> codes.groupingBy { it }.eachCount().maxByOrNull { it.value }?.key ?: fallback
        }
    }

    /**
     * A null id or an id with no saved row falls back to the fixed default coordinates. Saved
     * locations are returned without a country.
     */
    private suspend fun resolveLocation(locationId: Long?): ResolvedLocation {
        val saved = if (locationId != null) locationDao.getById(locationId) else null
        return if (saved != null) {
            ResolvedLocation(saved.latitude, saved.longitude, saved.name, null)
        } else {
            ResolvedLocation(52.4333, 10.7833, "Wolfsburg", "Deutschland")
        }
    }

    /**
     * Takes the hourly air-quality sample closest to the current time, reading the times in the
     * given timezone. It returns null on a failed request, a missing hourly block, a missing AQI
     * at that index or any exception.
     */
    suspend fun getAirQuality(lat: Double, lon: Double, timezone: String): AirQualityData? {
        return try {
            val res = airQualityApi.getAirQuality(lat, lon)
            if (!res.isSuccessful) return null
            val body = res.body() ?: "{}"
            val dto = json.decodeFromString(AirQualityResponse.serializer(), body).hourly ?: return null
            // Zeiten liegen in der lokalen Zeitzone des Orts vor.
            val idx = closestTimeIndex(dto.time, timezone, System.currentTimeMillis())
            // -1 comes back only when the time list is empty.
            if (idx < 0) return null
            AirQualityData(
                aqi = dto.european_aqi?.getOrNull(idx) ?: return null,
                pm25 = dto.pm2_5?.getOrNull(idx),
                pm10 = dto.pm10?.getOrNull(idx),
                no2 = dto.nitrogen_dioxide?.getOrNull(idx)
            )
        } catch (_: Exception) {
            null
        }
    }

    /**
     * Locale.US fixes the decimal point, so the same coordinates give the same key whatever the
     * device locale.
     */
    companion object {
        // Cache-Key aus den auf vier Nachkommastellen gerundeten Koordinaten.
        fun cacheKey(latitude: Double, longitude: Double): String =
            String.format(Locale.US, "%.4f,%.4f", latitude, longitude)

        // Waehlt den Index der Zeit, die nowMillis am naechsten liegt; ungueltige
        // Zeitzonen fallen auf UTC zurueck.
        fun closestTimeIndex(times: List<String>, timezone: String, nowMillis: Long): Int {
            val zone = runCatching { ZoneId.of(timezone) }.getOrDefault(ZoneId.of("UTC"))
            val now = Instant.ofEpochMilli(nowMillis)
            // Unparseable entries score Long.MAX_VALUE, so they lose to any valid time; if every
            // entry fails, index 0 wins because minByOrNull keeps the first of equal minima. For
            // example, with 10:00 and 11:00 and a local time of 10:40, the differences are 40 and
            // 20 minutes, so the result is 1.
            return times.indices.minByOrNull { i ->
                runCatching {
                    kotlin.math.abs(
                        LocalDateTime.parse(times[i]).atZone(zone).toInstant().toEpochMilli() - now.toEpochMilli()
                    )
                }.getOrDefault(Long.MAX_VALUE)
            } ?: -1
        }
    }

    /** Aufgelöster Standort inkl. Koordinaten. */
    private data class ResolvedLocation(
        val latitude: Double,
        val longitude: Double,
        val name: String,
        val country: String?
    )
}

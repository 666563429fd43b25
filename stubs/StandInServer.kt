// Stand-in for the outside servers that this machine cannot reach: Open-Meteo's forecast, geocoding
// and air-quality APIs, RainViewer's weather-maps.json and the app's update download. One HTTPS server
// on 127.0.0.1:443, written with the JDK alone; the JVM reaches it through stubs/hosts and trusts its
// certificate through stubs/truststore.p12 (see pom.xml's surefire argLine). Every answer is computed
// from the request (coordinates, date and hour, the name looked up in stubs/places.tsv); the system
// property standin.fail lists host names that answer 503 instead.
package stubs

import com.sun.net.httpserver.HttpExchange
import com.sun.net.httpserver.HttpsConfigurator
import com.sun.net.httpserver.HttpsServer
import java.io.File
import java.net.BindException
import java.net.InetSocketAddress
import java.net.URLDecoder
import java.security.KeyStore
import java.time.LocalDate
import java.time.LocalDateTime
import java.time.ZoneId
import java.time.ZonedDateTime
import java.util.Locale
import java.util.concurrent.Executors
import javax.net.ssl.KeyManagerFactory
import javax.net.ssl.SSLContext
import kotlin.math.PI
import kotlin.math.abs
import kotlin.math.roundToInt
import kotlin.math.sin

/**
 * Answers HTTPS requests for a handful of weather and update hosts, dispatching in answer() on the
 * Host header and path to a builder that concatenates JSON by hand. Forecast, air-quality and
 * radar numbers come from noise() hashes of coordinates and time, so repeating a request within
 * the same hour repeats the figures. value() feeds the current block, the hourly series and the
 * daily aggregates alike. start() must run before the app makes its first request; later calls, or
 * a port already bound, leave the existing listener in charge.
 */
object StandInServer {
    private val password = "standin".toCharArray()
    private var server: HttpsServer? = null

    /** Starts once; when another class loader's server already holds the port, that one answers. */
    @Synchronized
    fun start() {
        if (server != null) return
        val keys = KeyStore.getInstance("PKCS12").apply { File("stubs/standin.p12").inputStream().use { load(it, password) } }
        val factory = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm()).apply { init(keys, password) }
        val ssl = SSLContext.getInstance("TLS").apply { init(factory.keyManagers, null, null) }
        val created = try {
            HttpsServer.create(InetSocketAddress("127.0.0.1", 443), 0)
        } catch (e: BindException) {
            return
        }
        created.httpsConfigurator = HttpsConfigurator(ssl)
        created.createContext("/") { exchange -> exchange.use { answer(it) } }
        created.executor = Executors.newCachedThreadPool { Thread(it, "stand-in").apply { isDaemon = true } }
        created.start()
        server = created
    }

    private fun answer(exchange: HttpExchange) {
        val host = exchange.requestHeaders.getFirst("Host").orEmpty().substringBefore(':')
        val path = exchange.requestURI.path
        val query = exchange.requestURI.rawQuery.orEmpty().split('&').filter { '=' in it }.associate {
            URLDecoder.decode(it.substringBefore('='), "UTF-8") to URLDecoder.decode(it.substringAfter('='), "UTF-8")
        }
        val update = File("target/stand-in/updates$path")
        val json = when {
            host in System.getProperty("standin.fail", "").split(',') -> null
            host == "api.open-meteo.com" && path == "/v1/forecast" -> forecast(query)
            host == "geocoding-api.open-meteo.com" && path == "/v1/search" -> search(query)
            host == "air-quality-api.open-meteo.com" && path == "/v1/air-quality" -> airQuality(query)
            host == "api.rainviewer.com" && path == "/public/weather-maps.json" -> radarFrames()
            host == "updates.example" && update.isFile -> return send(exchange, 200, "application/vnd.android.package-archive", update.readBytes())
            else -> return send(exchange, 404, "text/plain", "not found".toByteArray())
        } ?: return send(exchange, 503, "text/plain", "stand-in: $host fails".toByteArray())
        send(exchange, 200, "application/json", json.toByteArray())
    }

    private fun send(exchange: HttpExchange, status: Int, type: String, body: ByteArray) {
        exchange.responseHeaders.add("Content-Type", type)
        exchange.sendResponseHeaders(status, body.size.toLong())
        exchange.responseBody.write(body)
    }

    private class Place(val name: String, val country: String, val latitude: Double, val longitude: Double, val timezone: String)

    private val places by lazy {
        File("stubs/places.tsv").readLines().filter { it.isNotBlank() }.map { line ->
            val f = line.split('\t')
            Place(f[0], f[1], f[2].toDouble(), f[3].toDouble(), f[4])
        }
    }

    private fun search(query: Map<String, String>): String {
        val name = query["name"].orEmpty().trim()
        // Names match only as a case-insensitive prefix of a places.tsv entry, where the real
        // geocoding API searches more loosely. Each result carries just five fields, without the
        // id, elevation and admin fields the real one returns.
        val found = places.filter { name.isNotEmpty() && it.name.startsWith(name, ignoreCase = true) }
            .take(query["count"]?.toIntOrNull() ?: 10)
        if (found.isEmpty()) return """{"generationtime_ms":0.2}"""
        return found.joinToString(",", """{"results":[""", """],"generationtime_ms":0.2}""") {
            """{"name":"${it.name}","latitude":${it.latitude},"longitude":${it.longitude},"country":"${it.country}","timezone":"${it.timezone}"}"""
        }
    }

    /** The named zone, else that of a listed place within 3°, else the hour offset of the longitude. */
    private fun zone(latitude: Double, longitude: Double, timezone: String?): ZoneId {
        // With no timezone parameter the real forecast API reports GMT, whereas this stub picks a
        // nearby listed place's zone or one derived from the longitude.
        if (timezone != null && timezone != "auto") runCatching { return ZoneId.of(timezone) }
        places.firstOrNull { abs(it.latitude - latitude) < 3 && abs(it.longitude - longitude) < 3 }?.let { return ZoneId.of(it.timezone) }
        val hours = (longitude / 15).roundToInt()
        return ZoneId.of(if (hours == 0) "UTC" else "Etc/GMT" + (if (hours > 0) "-" else "+") + abs(hours))
    }

    /** A fraction in [0, 1) that depends only on its keys. */
    private fun noise(vararg keys: Any): Double {
        var h = 1125899906842597L
        keys.joinToString("|").forEach { h = 31 * h + it.code }
        h = h xor (h ushr 33); h *= -49064778989728563L; h = h xor (h ushr 33); h *= -4265267296055464877L; h = h xor (h ushr 33)
        return (h ushr 11).toDouble() / (1L shl 53)
    }

    private val codes = listOf(0, 1, 2, 3, 45, 51, 61, 63, 65, 71, 80, 95)

    private fun code(lat: Double, lon: Double, t: LocalDateTime) = codes[(noise(lat, lon, t.toLocalDate(), t.hour / 3) * codes.size).toInt()]
    private fun wind(lat: Double, lon: Double, t: LocalDateTime) = 1 + 11 * noise(lat, lon, t, "wind")
    private fun temperature(lat: Double, lon: Double, t: LocalDateTime) =
        22 - abs(lat) * 0.3 - 6 * sin(2 * PI * (t.dayOfYear + 10) / 365 + PI / 2) * (lat / 50) +
            5 * sin(2 * PI * (t.hour - 9) / 24) + 4 * (noise(lat, lon, t.toLocalDate()) - 0.5)

    /** A number as the JSON carries it: one decimal. */
    private fun f(x: Double) = String.format(Locale.US, "%.1f", x)

    private fun dayLength(lat: Double, date: LocalDate) = 12 + 4 * sin(2 * PI * (date.dayOfYear - 80) / 365) * (lat / 50)

    private fun value(name: String, lat: Double, lon: Double, t: LocalDateTime): String? {
        val code = code(lat, lon, t)
        val wet = code >= 51
        val day = abs(t.hour + t.minute / 60.0 - 12.5) < dayLength(lat, t.toLocalDate()) / 2
        return when (name) {
            "temperature_2m" -> f(temperature(lat, lon, t))
            "apparent_temperature" -> f(temperature(lat, lon, t) - 0.7 * wind(lat, lon, t))
            "relativehumidity_2m", "relative_humidity_2m" -> (45 + 50 * noise(lat, lon, t, "humidity")).toInt().toString()
            "is_day" -> if (day) "1" else "0"
            "weathercode", "weather_code" -> code.toString()
            "windspeed_10m", "wind_speed_10m" -> f(wind(lat, lon, t))
            "windgusts_10m", "wind_gusts_10m" -> f(1.6 * wind(lat, lon, t))
            "winddirection_10m", "wind_direction_10m" -> (360 * noise(lat, lon, t, "direction")).toInt().toString()
            "pressure_msl" -> f(990 + 40 * noise(lat, lon, t.toLocalDate(), "pressure"))
            "uv_index" -> f(if (day) 6 * sin(PI * (t.hour - 6) / 14).coerceAtLeast(0.0) else 0.0)
            "visibility" -> f(if (code == 45) 800.0 else 10000 + 40000 * noise(lat, lon, t, "visibility"))
            "precipitation_probability" -> (if (wet) 50 + 50 * noise(lat, lon, t, "pop") else 30 * noise(lat, lon, t, "pop")).toInt().toString()
            "precipitation" -> f(if (wet) 0.2 + 4 * noise(lat, lon, t, "rain") else 0.0)
            else -> null
        }
    }

    /** Open-Meteo's column layout: a time list and one list per known name. */
    private fun <T> series(names: String, times: List<T>, value: (String, T) -> String?): String {
        // Unknown variable names are silently dropped here, while the real API rejects the request
        // with an error. No *_units objects are produced either.
        val columns = names.split(',').filter { value(it, times.first()) != null }.map { name ->
            "\"$name\":" + times.joinToString(",", "[", "]") { value(name, it)!! }
        }
        return (listOf("\"time\":" + times.joinToString(",", "[", "]") { "\"$it\"" }) + columns).joinToString(",", "{", "}")
    }

    private fun forecast(query: Map<String, String>): String {
        val lats = query["latitude"].orEmpty().split(',').map { it.toDouble() }
        val lons = query["longitude"].orEmpty().split(',').map { it.toDouble() }
        val answers = lats.indices.map { point(lats[it], lons[it], query) }
        return answers.singleOrNull() ?: answers.joinToString(",", "[", "]")
    }

    private fun point(lat: Double, lon: Double, query: Map<String, String>): String {
        val zone = zone(lat, lon, query["timezone"])
        val now = ZonedDateTime.now(zone).toLocalDateTime()
        val today = now.toLocalDate()
        val parts = mutableListOf("\"latitude\":$lat", "\"longitude\":$lon", "\"timezone\":\"${zone.id}\"")
        query["current"]?.let { names ->
            val t = now.withSecond(0).withNano(0).withMinute(now.minute / 15 * 15)
            parts += "\"current\":{\"time\":\"$t\"" + names.split(',').mapNotNull { n -> value(n, lat, lon, t)?.let { ",\"$n\":$it" } }.joinToString("") + "}"
        }
        query["hourly"]?.let { names ->
            parts += "\"hourly\":" + series(names, (0L until 168L).map { today.atStartOfDay().plusHours(it) }) { n, t -> value(n, lat, lon, t) }
        }
        query["daily"]?.let { names ->
            parts += "\"daily\":" + series(names, (0L until 7L).map { today.plusDays(it) }) { n, d -> daily(n, lat, lon, d) }
        }
        return parts.joinToString(",", "{", "}")
    }

    private fun daily(name: String, lat: Double, lon: Double, date: LocalDate): String? {
        val hours = (0 until 24).map { date.atTime(it, 0) }
        fun clock(hour: Double) = "\"${date.atStartOfDay().plusMinutes((hour * 60).roundToInt().toLong())}\""
        return when (name) {
            "weathercode", "weather_code" -> code(lat, lon, date.atTime(12, 0)).toString()
            "temperature_2m_max" -> f(hours.maxOf { temperature(lat, lon, it) })
            "temperature_2m_min" -> f(hours.minOf { temperature(lat, lon, it) })
            "precipitation_probability_max" -> hours.maxOf { value("precipitation_probability", lat, lon, it)!!.toInt() }.toString()
            "windspeed_10m_max", "wind_speed_10m_max" -> f(hours.maxOf { wind(lat, lon, it) })
            "sunrise" -> clock(12.5 - dayLength(lat, date) / 2)
            "sunset" -> clock(12.5 + dayLength(lat, date) / 2)
            else -> null
        }
    }

    private fun airQuality(query: Map<String, String>): String {
        val lat = query["latitude"].orEmpty().toDouble()
        val lon = query["longitude"].orEmpty().toDouble()
        val zone = zone(lat, lon, query["timezone"])
        val start = LocalDate.now(zone).minusDays(1).atStartOfDay()
        val hourly = series(query["hourly"].orEmpty(), (0L until 72L).map { start.plusHours(it) }) { name, t ->
            val n = noise(lat, lon, t, name)
            when (name) {
                "european_aqi" -> (10 + 70 * n).toInt().toString()
                "pm2_5" -> f(2 + 30 * n)
                "pm10" -> f(4 + 45 * n)
                "nitrogen_dioxide" -> f(3 + 40 * n)
                else -> null
            }
        }
        return """{"latitude":$lat,"longitude":$lon,"timezone":"${zone.id}","hourly":$hourly}"""
    }

    /** Radar frames every 10 minutes over the last two hours, the newest at or before now. */
    private fun radarFrames(): String {
        val latest = System.currentTimeMillis() / 1000 / 600 * 600
        val past = (12 downTo 0).map { latest - it * 600L }
        // Nowcast is always empty and there is no satellite section, unlike RainViewer's real
        // file.
        return past.joinToString(",", """{"version":"2.0","generated":$latest,"host":"https://tilecache.rainviewer.com","radar":{"past":[""", """],"nowcast":[]}}""") {
            """{"time":$it,"path":"/v2/radar/$it"}"""
        }
    }
}

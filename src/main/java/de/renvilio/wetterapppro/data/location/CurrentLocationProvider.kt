/*
 * Supplies the device's position with a readable place name, falling back to the last result saved
 * in private preferences. currentLocation checks permission, picks the GPS or network provider,
 * and asks for a fresh fix within 12 seconds. If that fails it takes the newest cached fix across
 * enabled providers, then reverse-geocodes it with a German locale on the IO dispatcher. Each
 * successful result is written to preferences so that later calls lacking permission or any fix
 * can still return it.
 */
package de.renvilio.wetterapppro.data.location

import android.Manifest
import android.content.Context
import android.content.SharedPreferences
import android.content.pm.PackageManager
import android.location.Geocoder
import android.location.Location
import android.location.LocationManager
import android.os.CancellationSignal
import androidx.core.content.ContextCompat
import androidx.core.location.LocationManagerCompat
import dagger.hilt.android.qualifiers.ApplicationContext
import java.util.Locale
import javax.inject.Inject
import javax.inject.Singleton
import kotlin.coroutines.resume
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.suspendCancellableCoroutine
import kotlinx.coroutines.withContext
import kotlinx.coroutines.withTimeoutOrNull

@Singleton
class CurrentLocationProvider @Inject constructor(
    @param:ApplicationContext private val context: Context,
) {
    private val manager = context.getSystemService(Context.LOCATION_SERVICE) as LocationManager
    private val preferences: SharedPreferences = context.getSharedPreferences("widget_gps_location", Context.MODE_PRIVATE)

    /**
     * True when either fine or coarse permission is granted; coarse is only checked if fine is
     * missing.
     */
    fun hasPermission(): Boolean {
        val fine = ContextCompat.checkSelfPermission(context, Manifest.permission.ACCESS_FINE_LOCATION)
        return fine == PackageManager.PERMISSION_GRANTED ||
            ContextCompat.checkSelfPermission(context, Manifest.permission.ACCESS_COARSE_LOCATION) ==
            PackageManager.PERMISSION_GRANTED
    }

    suspend fun currentLocation(): DeviceLocation? {
        if (!hasPermission()) return storedLocation()
        val provider = enabledProvider()
        // A null provider skips the request entirely; after 12000 ms the timeout cancels
        // requestLocation, whose cancellation handler cancels the platform request, and the result
        // becomes null.
        val fresh = provider?.let { withTimeoutOrNull(12_000) { requestLocation(it) } }
        val location = fresh ?: newestKnownLocation()
        if (location == null) return storedLocation()

        val place = resolvePlace(location.latitude, location.longitude)
        return DeviceLocation(
            latitude = location.latitude,
            longitude = location.longitude,
            locationName = place.first,
            country = place.second,
        ).also(::store)
    }

    /**
     * GPS is preferred over network; an exception from isProviderEnabled counts that provider as
     * disabled.
     */
    private fun enabledProvider(): String? = listOf(
        LocationManager.GPS_PROVIDER,
        LocationManager.NETWORK_PROVIDER,
    ).firstOrNull { runCatching { manager.isProviderEnabled(it) }.getOrDefault(false) }

    /**
     * The callback may deliver a null location; the isActive check prevents resuming a
     * continuation already cancelled by the timeout.
     */
    private suspend fun requestLocation(provider: String): Location? = suspendCancellableCoroutine { continuation ->
        val signal = CancellationSignal()
        LocationManagerCompat.getCurrentLocation(
            manager,
            provider,
            signal,
            ContextCompat.getMainExecutor(context),
        ) { location ->
            if (continuation.isActive) continuation.resume(location)
        }
        continuation.invokeOnCancellation { signal.cancel() }
    }

    /**
     * Providers that throw or return nothing are dropped; the fix with the largest timestamp wins,
     * and an empty list yields null.
     */
    private fun newestKnownLocation(): Location? = manager.getProviders(true)
        .mapNotNull { provider -> runCatching { manager.getLastKnownLocation(provider) }.getOrNull() }
        .maxByOrNull { it.time }

    private suspend fun resolvePlace(
        latitude: Double,
        longitude: Double,
    ): Pair<String, String?> = withContext(Dispatchers.IO) {
        runCatching {
            @Suppress("DEPRECATION")
            val address = Geocoder(context, Locale.GERMANY)
                .getFromLocation(latitude, longitude, 1)
                ?.firstOrNull()
            // Falls back from locality to subAdminArea to adminArea, then to a fixed label; any
            // geocoder exception also yields that label with a null country.
            val name = address?.locality ?: address?.subAdminArea ?: address?.adminArea ?: "Aktueller Standort"
            name to address?.countryName
        }.getOrElse { "Aktueller Standort" to null }
    }

    private fun store(location: DeviceLocation) {
        // Doubles are saved as their raw bits in Long entries and restored with Double.fromBits,
        // so coordinates round-trip exactly.
        preferences.edit()
            .putLong("latitude", location.latitude.toBits())
            .putLong("longitude", location.longitude.toBits())
            .putString("name", location.locationName)
            .putString("country", location.country)
            .putBoolean("available", true)
            .apply()
    }

    private fun storedLocation(): DeviceLocation? {
        // The flag, not the coordinate entries, decides whether a stored location exists.
        if (!preferences.getBoolean("available", false)) return null
        val latitude = Double.fromBits(preferences.getLong("latitude", 0L))
        val longitude = Double.fromBits(preferences.getLong("longitude", 0L))
        return DeviceLocation(
            latitude = latitude,
            longitude = longitude,
            locationName = preferences.getString("name", null) ?: "Aktueller Standort",
            country = preferences.getString("country", null),
        )
    }
}

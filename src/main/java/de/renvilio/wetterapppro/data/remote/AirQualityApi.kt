/*
 * Declares the Retrofit GET for hourly air-quality values at one coordinate. HTTP error codes come
 * back as a Response instead of an exception, so callers check isSuccessful before they decode the
 * body.
 */
package de.renvilio.wetterapppro.data.remote

import retrofit2.Response
import retrofit2.http.GET
import retrofit2.http.Query

interface AirQualityApi {

    /**
     * Hourly series in the location's local timezone, read as dto.AirQualityResponse.
     */
    @GET("v1/air-quality")
    suspend fun getAirQuality(
        @Query("latitude") lat: Double,
        @Query("longitude") lon: Double,
        @Query("hourly") hourly: String = "european_aqi,pm2_5,pm10,nitrogen_dioxide",
        @Query("timezone") tz: String = "auto",
    ): Response<String>
}

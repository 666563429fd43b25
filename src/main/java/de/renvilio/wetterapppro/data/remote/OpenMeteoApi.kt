/*
 * Retrofit description of a single forecast request: one call returns current, hourly and daily
 * data for a coordinate as the raw JSON body, wrapped in Response so the HTTP status can be
 * checked before decoding.
 */
package de.renvilio.wetterapppro.data.remote

import retrofit2.Response
import retrofit2.http.GET
import retrofit2.http.Query

interface OpenMeteoApi {

    /**
     * Each default is a comma-separated variable list sent verbatim; timezone auto asks the server
     * for the location's local time, and wind speeds come in metres per second.
     */
    @GET("v1/forecast")
    suspend fun getCompleteForecast(
        @Query("latitude") lat: Double,
        @Query("longitude") lon: Double,
        @Query("current") current: String = "temperature_2m,relativehumidity_2m,apparent_temperature,is_day,weathercode,windspeed_10m,winddirection_10m,pressure_msl,uv_index,visibility",
        @Query("hourly") hourly: String = "temperature_2m,weathercode,precipitation_probability,precipitation,windspeed_10m,windgusts_10m,relativehumidity_2m",
        @Query("daily") daily: String = "weathercode,temperature_2m_max,temperature_2m_min,precipitation_probability_max,windspeed_10m_max,sunrise,sunset",
        @Query("timezone") tz: String = "auto",
        @Query("wind_speed_unit") windSpeedUnit: String = "ms",
    ): Response<String>
}

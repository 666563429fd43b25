/*
 * Declares the Retrofit GET for a place-name search. With the defaults it asks for one match, with
 * German names, as JSON. Error codes come back as a Response rather than throwing.
 */
package de.renvilio.wetterapppro.data.remote

import retrofit2.Response
import retrofit2.http.GET
import retrofit2.http.Query

interface GeocodingApi {

    /**
     * Open-Meteo's place search; the raw body is decoded as GeocodingResponse by the caller.
     */
    @GET("v1/search")
    suspend fun searchLocation(
        @Query("name") name: String,
        @Query("count") count: Int = 1,
        @Query("language") language: String = "de",
        @Query("format") format: String = "json",
    ): Response<String>
}

/*
 * Registers app-wide singletons with Hilt: Retrofit clients for the Open-Meteo geocoding and
 * air-quality hosts, and the WeatherRepository that combines them with the forecast API, a Json
 * instance and the local database.
 */
package de.renvilio.wetterapppro.di

import dagger.Module
import dagger.Provides
import dagger.hilt.InstallIn
import dagger.hilt.components.SingletonComponent
import de.renvilio.wetterapppro.data.local.WetterDatabase
import de.renvilio.wetterapppro.data.remote.AirQualityApi
import de.renvilio.wetterapppro.data.remote.GeocodingApi
import de.renvilio.wetterapppro.data.remote.OpenMeteoApi
import de.renvilio.wetterapppro.data.repository.WeatherRepository
import javax.inject.Singleton
import kotlinx.serialization.json.Json
import retrofit2.Retrofit
import retrofit2.converter.scalars.ScalarsConverterFactory

@Module
@InstallIn(SingletonComponent::class)
object RepositoryModule {

    /**
     * Retrofit requires the base URL to end with a slash. With only the scalars converter, it can
     * convert only String and primitive bodies.
     */
    @Provides
    @Singleton
    fun provideGeocodingApi(): GeocodingApi = Retrofit.Builder()
        .baseUrl("https://geocoding-api.open-meteo.com/")
        .addConverterFactory(ScalarsConverterFactory.create())
        .build()
        .create(GeocodingApi::class.java)

    /**
     * This has the same converter limits as the geocoding client but a separate host.
     */
    @Provides
    @Singleton
    fun provideAirQualityApi(): AirQualityApi = Retrofit.Builder()
        .baseUrl("https://air-quality-api.open-meteo.com/")
        .addConverterFactory(ScalarsConverterFactory.create())
        .build()
        .create(AirQualityApi::class.java)

    /**
     * Singleton scope means every injection point shares one repository and the same API clients.
     */
    @Provides
    @Singleton
    fun provideWeatherRepository(
        api: OpenMeteoApi,
        geocodingApi: GeocodingApi,
        airQualityApi: AirQualityApi,
        json: Json,
        db: WetterDatabase
    ): WeatherRepository = WeatherRepository(api, geocodingApi, airQualityApi, json, db)
}

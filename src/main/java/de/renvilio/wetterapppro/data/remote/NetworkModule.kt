/*
 * Hilt singleton bindings for the network layer: one OkHttpClient feeds one Retrofit instance
 * rooted at the Open-Meteo host, from which the OpenMeteoApi implementation is generated, and a
 * shared Json instance is bound alongside.
 */
package de.renvilio.wetterapppro.data.remote

import dagger.Module
import dagger.Provides
import dagger.hilt.InstallIn
import dagger.hilt.components.SingletonComponent
import javax.inject.Singleton
import kotlinx.serialization.json.Json
import okhttp3.OkHttpClient
import retrofit2.Retrofit
import retrofit2.converter.scalars.ScalarsConverterFactory

@Module
@InstallIn(SingletonComponent::class)
object NetworkModule {

    /**
     * Unknown keys are skipped so DTOs may declare only the fields they read; lenient mode also
     * accepts loosely formatted JSON.
     */
    private val json = Json { ignoreUnknownKeys = true; isLenient = true }

    @Provides @Singleton
    fun provideOkHttpClient(): OkHttpClient = OkHttpClient.Builder().build()

    /**
     * Only the scalars converter is installed, so response bodies arrive as raw String and must be
     * decoded separately, for example with the provided Json.
     */
    @Provides @Singleton
    fun provideRetrofit(client: OkHttpClient): Retrofit = Retrofit.Builder()
        .client(client)
        .baseUrl("https://api.open-meteo.com/")
        .addConverterFactory(ScalarsConverterFactory.create())
        .build()

    @Provides @Singleton
    fun provideJson(): Json = json

    @Provides @Singleton
    fun provideOpenMeteoApi(retrofit: Retrofit): OpenMeteoApi = retrofit.create(OpenMeteoApi::class.java)
}

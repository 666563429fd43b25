/*
 * Produces the WeatherRepository through RepositoryModule.provideWeatherRepository rather than by
 * calling the constructor directly. The module method therefore decides how the instance is built
 * from the five dependencies. The providers are held from construction and resolved only when
 * get() runs, and the result is checked for null before it is returned.
 */
package de.renvilio.wetterapppro.di;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

import de.renvilio.wetterapppro.data.local.WetterDatabase;
import de.renvilio.wetterapppro.data.remote.AirQualityApi;
import de.renvilio.wetterapppro.data.remote.GeocodingApi;
import de.renvilio.wetterapppro.data.remote.OpenMeteoApi;
import de.renvilio.wetterapppro.data.repository.WeatherRepository;

import javax.inject.Provider;

import kotlinx.serialization.json.Json;

public final class RepositoryModule_ProvideWeatherRepositoryFactory implements Factory<WeatherRepository> {
  private final Provider<OpenMeteoApi> apiProvider;

  private final Provider<GeocodingApi> geocodingApiProvider;

  private final Provider<AirQualityApi> airQualityApiProvider;

  private final Provider<Json> jsonProvider;

  private final Provider<WetterDatabase> dbProvider;

  public RepositoryModule_ProvideWeatherRepositoryFactory(Provider<OpenMeteoApi> apiProvider,
      Provider<GeocodingApi> geocodingApiProvider, Provider<AirQualityApi> airQualityApiProvider,
      Provider<Json> jsonProvider, Provider<WetterDatabase> dbProvider) {
    this.apiProvider = apiProvider;
    this.geocodingApiProvider = geocodingApiProvider;
    this.airQualityApiProvider = airQualityApiProvider;
    this.jsonProvider = jsonProvider;
    this.dbProvider = dbProvider;
  }

  @Override
  public WeatherRepository get() {
    // Each call resolves all five providers again in declaration order and asks the module for a
    // repository. This class itself holds no instance between calls.
    return provideWeatherRepository(apiProvider.get(), geocodingApiProvider.get(), airQualityApiProvider.get(), jsonProvider.get(), dbProvider.get());
  }

  public static RepositoryModule_ProvideWeatherRepositoryFactory create(
      Provider<OpenMeteoApi> apiProvider, Provider<GeocodingApi> geocodingApiProvider,
      Provider<AirQualityApi> airQualityApiProvider, Provider<Json> jsonProvider,
      Provider<WetterDatabase> dbProvider) {
    return new RepositoryModule_ProvideWeatherRepositoryFactory(apiProvider, geocodingApiProvider, airQualityApiProvider, jsonProvider, dbProvider);
  }

  /**
   * Static entry point for callers that already hold the dependencies. It bypasses the stored
   * providers but applies the same null check.
   */
  public static WeatherRepository provideWeatherRepository(OpenMeteoApi api,
      GeocodingApi geocodingApi, AirQualityApi airQualityApi, Json json, WetterDatabase db) {
    // If the module method returns null, checkNotNullFromProvides throws, so callers can rely on
    // receiving a non-null repository.
    return Preconditions.checkNotNullFromProvides(RepositoryModule.INSTANCE.provideWeatherRepository(api, geocodingApi, airQualityApi, json, db));
  }
}

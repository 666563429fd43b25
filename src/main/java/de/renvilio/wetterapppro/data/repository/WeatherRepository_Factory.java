/*
 * Constructs a WeatherRepository from five collaborators: the Open-Meteo, geocoding and
 * air-quality APIs, a kotlinx Json instance and the WetterDatabase. The constructor or create()
 * stores the providers, and they are resolved only inside get(), so dependencies are looked up
 * each time an instance is requested. newInstance lets callers that already hold the dependencies
 * skip the providers entirely.
 */
package de.renvilio.wetterapppro.data.repository;

import dagger.internal.Factory;

import de.renvilio.wetterapppro.data.local.WetterDatabase;
import de.renvilio.wetterapppro.data.remote.AirQualityApi;
import de.renvilio.wetterapppro.data.remote.GeocodingApi;
import de.renvilio.wetterapppro.data.remote.OpenMeteoApi;

import javax.inject.Provider;

import kotlinx.serialization.json.Json;

public final class WeatherRepository_Factory implements Factory<WeatherRepository> {
  private final Provider<OpenMeteoApi> apiProvider;

  private final Provider<GeocodingApi> geocodingApiProvider;

  private final Provider<AirQualityApi> airQualityApiProvider;

  private final Provider<Json> jsonProvider;

  private final Provider<WetterDatabase> dbProvider;

  public WeatherRepository_Factory(Provider<OpenMeteoApi> apiProvider,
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
    // Java evaluates the arguments left to right, so the providers are resolved in declaration
    // order. Each call yields a new WeatherRepository, and no instance is kept here.
    return newInstance(apiProvider.get(), geocodingApiProvider.get(), airQualityApiProvider.get(), jsonProvider.get(), dbProvider.get());
  }

  public static WeatherRepository_Factory create(Provider<OpenMeteoApi> apiProvider,
      Provider<GeocodingApi> geocodingApiProvider, Provider<AirQualityApi> airQualityApiProvider,
      Provider<Json> jsonProvider, Provider<WetterDatabase> dbProvider) {
    return new WeatherRepository_Factory(apiProvider, geocodingApiProvider, airQualityApiProvider, jsonProvider, dbProvider);
  }

  public static WeatherRepository newInstance(OpenMeteoApi api, GeocodingApi geocodingApi,
      AirQualityApi airQualityApi, Json json, WetterDatabase db) {
    // Argument order must match the WeatherRepository constructor: api, geocodingApi,
    // airQualityApi, json, db.
    return new WeatherRepository(api, geocodingApi, airQualityApi, json, db);
  }
}

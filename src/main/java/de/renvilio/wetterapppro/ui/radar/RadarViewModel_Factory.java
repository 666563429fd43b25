/*
 * Builds RadarViewModel instances for the dependency graph from an OkHttpClient and a kotlinx Json
 * instance, both resolved through stored providers. create and the constructor only store the
 * providers, and get resolves them.
 */
package de.renvilio.wetterapppro.ui.radar;

import dagger.internal.Factory;

import javax.inject.Provider;

import kotlinx.serialization.json.Json;

import okhttp3.OkHttpClient;

public final class RadarViewModel_Factory implements Factory<RadarViewModel> {
  private final Provider<OkHttpClient> clientProvider;

  private final Provider<Json> jsonProvider;

  public RadarViewModel_Factory(Provider<OkHttpClient> clientProvider,
      Provider<Json> jsonProvider) {
    this.clientProvider = clientProvider;
    this.jsonProvider = jsonProvider;
  }

  @Override
  public RadarViewModel get() {
    // Both providers are asked on every call. The client is passed first and the Json second,
    // matching the RadarViewModel constructor order.
    return newInstance(clientProvider.get(), jsonProvider.get());
  }

  public static RadarViewModel_Factory create(Provider<OkHttpClient> clientProvider,
      Provider<Json> jsonProvider) {
    return new RadarViewModel_Factory(clientProvider, jsonProvider);
  }

  /**
   * Static path for callers that already hold both dependencies.
   */
  public static RadarViewModel newInstance(OkHttpClient client, Json json) {
    return new RadarViewModel(client, json);
  }
}

/*
 * Builds WindViewModel instances for the dependency graph from an OkHttpClient and a kotlinx Json
 * instance. It follows the same provider pattern as the radar factory in this package.
 */
package de.renvilio.wetterapppro.ui.radar;

import dagger.internal.Factory;

import javax.inject.Provider;

import kotlinx.serialization.json.Json;

import okhttp3.OkHttpClient;

public final class WindViewModel_Factory implements Factory<WindViewModel> {
  private final Provider<OkHttpClient> clientProvider;

  private final Provider<Json> jsonProvider;

  public WindViewModel_Factory(Provider<OkHttpClient> clientProvider, Provider<Json> jsonProvider) {
    this.clientProvider = clientProvider;
    this.jsonProvider = jsonProvider;
  }

  @Override
  public WindViewModel get() {
    // Resolves both providers again on each call, so every get yields a new WindViewModel with the
    // client first and the Json second.
    return newInstance(clientProvider.get(), jsonProvider.get());
  }

  public static WindViewModel_Factory create(Provider<OkHttpClient> clientProvider,
      Provider<Json> jsonProvider) {
    return new WindViewModel_Factory(clientProvider, jsonProvider);
  }

  /**
   * Static path for callers that already hold the client and the Json instance.
   */
  public static WindViewModel newInstance(OkHttpClient client, Json json) {
    return new WindViewModel(client, json);
  }
}

/*
 * Supplies a GeocodingApi taken from the RepositoryModule singleton and throws if the module
 * yields null. The factory has no fields, so create() hands back the single instance kept in
 * InstanceHolder, which is built on first access.
 */
package de.renvilio.wetterapppro.di;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

import de.renvilio.wetterapppro.data.remote.GeocodingApi;

public final class RepositoryModule_ProvideGeocodingApiFactory implements Factory<GeocodingApi> {
  @Override
  public GeocodingApi get() {
    return provideGeocodingApi();
  }

  public static RepositoryModule_ProvideGeocodingApiFactory create() {
    return InstanceHolder.INSTANCE;
  }

  public static GeocodingApi provideGeocodingApi() {
    return Preconditions.checkNotNullFromProvides(RepositoryModule.INSTANCE.provideGeocodingApi());
  }

  private static final class InstanceHolder {
    private static final RepositoryModule_ProvideGeocodingApiFactory INSTANCE = new RepositoryModule_ProvideGeocodingApiFactory();
  }
}

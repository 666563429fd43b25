/*
 * Exposes the AirQualityApi from the RepositoryModule singleton through a factory with no fields.
 * create() returns one shared instance held by the lazily initialised InstanceHolder. get()
 * delegates to the static provideAirQualityApi, which throws if the module returns null.
 */
package de.renvilio.wetterapppro.di;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

import de.renvilio.wetterapppro.data.remote.AirQualityApi;

public final class RepositoryModule_ProvideAirQualityApiFactory implements Factory<AirQualityApi> {
  @Override
  public AirQualityApi get() {
    return provideAirQualityApi();
  }

  public static RepositoryModule_ProvideAirQualityApiFactory create() {
    return InstanceHolder.INSTANCE;
  }

  public static AirQualityApi provideAirQualityApi() {
    return Preconditions.checkNotNullFromProvides(RepositoryModule.INSTANCE.provideAirQualityApi());
  }

  private static final class InstanceHolder {
    private static final RepositoryModule_ProvideAirQualityApiFactory INSTANCE = new RepositoryModule_ProvideAirQualityApiFactory();
  }
}

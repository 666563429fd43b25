/*
 * Supplies an OpenMeteoApi to the dependency graph. get() takes a Retrofit from the injected
 * provider at call time and passes it to the static provideOpenMeteoApi, which delegates to the
 * NetworkModule singleton.
 */
package de.renvilio.wetterapppro.data.remote;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

import javax.inject.Provider;

import retrofit2.Retrofit;

public final class NetworkModule_ProvideOpenMeteoApiFactory implements Factory<OpenMeteoApi> {
  private final Provider<Retrofit> retrofitProvider;

  public NetworkModule_ProvideOpenMeteoApiFactory(Provider<Retrofit> retrofitProvider) {
    this.retrofitProvider = retrofitProvider;
  }

  @Override
  public OpenMeteoApi get() {
    return provideOpenMeteoApi(retrofitProvider.get());
  }

  public static NetworkModule_ProvideOpenMeteoApiFactory create(
      Provider<Retrofit> retrofitProvider) {
    return new NetworkModule_ProvideOpenMeteoApiFactory(retrofitProvider);
  }

  public static OpenMeteoApi provideOpenMeteoApi(Retrofit retrofit) {
    // checkNotNullFromProvides throws if the module method returns null, so consumers never
    // receive a null OpenMeteoApi.
    return Preconditions.checkNotNullFromProvides(NetworkModule.INSTANCE.provideOpenMeteoApi(retrofit));
  }
}

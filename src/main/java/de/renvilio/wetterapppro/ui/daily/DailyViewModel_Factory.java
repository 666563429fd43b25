/*
 * Creates a DailyViewModel backed by a WeatherRepository. get() fetches the repository from its
 * provider at call time and passes it to newInstance, which constructs a new view model on every
 * call without caching.
 */
package de.renvilio.wetterapppro.ui.daily;

import dagger.internal.Factory;

import de.renvilio.wetterapppro.data.repository.WeatherRepository;

import javax.inject.Provider;

public final class DailyViewModel_Factory implements Factory<DailyViewModel> {
  private final Provider<WeatherRepository> weatherRepoProvider;

  public DailyViewModel_Factory(Provider<WeatherRepository> weatherRepoProvider) {
    this.weatherRepoProvider = weatherRepoProvider;
  }

  @Override
  public DailyViewModel get() {
    return newInstance(weatherRepoProvider.get());
  }

  public static DailyViewModel_Factory create(Provider<WeatherRepository> weatherRepoProvider) {
    return new DailyViewModel_Factory(weatherRepoProvider);
  }

  public static DailyViewModel newInstance(WeatherRepository weatherRepo) {
    return new DailyViewModel(weatherRepo);
  }
}

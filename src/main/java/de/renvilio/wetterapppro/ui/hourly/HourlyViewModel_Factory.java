/*
 * Builds HourlyViewModel instances for the dependency graph, getting the WeatherRepository through
 * a stored provider rather than holding one directly.
 */
package de.renvilio.wetterapppro.ui.hourly;

import dagger.internal.Factory;

import de.renvilio.wetterapppro.data.repository.WeatherRepository;

import javax.inject.Provider;

public final class HourlyViewModel_Factory implements Factory<HourlyViewModel> {
  private final Provider<WeatherRepository> weatherRepoProvider;

  public HourlyViewModel_Factory(Provider<WeatherRepository> weatherRepoProvider) {
    this.weatherRepoProvider = weatherRepoProvider;
  }

  @Override
  public HourlyViewModel get() {
    // Asks the provider for a repository on every call and returns a new view model, so this
    // factory caches nothing.
    return newInstance(weatherRepoProvider.get());
  }

  public static HourlyViewModel_Factory create(
      Provider<WeatherRepository> weatherRepoProvider) {
    return new HourlyViewModel_Factory(weatherRepoProvider);
  }

  /**
   * Static path for callers that already hold a repository.
   */
  public static HourlyViewModel newInstance(WeatherRepository weatherRepo) {
    return new HourlyViewModel(weatherRepo);
  }
}

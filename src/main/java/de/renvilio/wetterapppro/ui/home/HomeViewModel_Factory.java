/*
 * Builds a HomeViewModel from a WeatherRepository, a CurrentLocationProvider and an Android
 * Context. The constructor or create() captures the three providers, and they are resolved only
 * inside get(). Every call therefore produces a new view model with freshly looked-up
 * dependencies, while newInstance serves callers that already hold them.
 */
package de.renvilio.wetterapppro.ui.home;

import android.content.Context;

import dagger.internal.Factory;

import de.renvilio.wetterapppro.data.location.CurrentLocationProvider;
import de.renvilio.wetterapppro.data.repository.WeatherRepository;

import javax.inject.Provider;

public final class HomeViewModel_Factory implements Factory<HomeViewModel> {
  private final Provider<WeatherRepository> weatherRepoProvider;

  /**
   * Supplies a CurrentLocationProvider instance; the field name drops the type's leading word.
   */
  private final Provider<CurrentLocationProvider> locationProvider;

  private final Provider<Context> contextProvider;

  public HomeViewModel_Factory(Provider<WeatherRepository> weatherRepoProvider,
      Provider<CurrentLocationProvider> locationProvider, Provider<Context> contextProvider) {
    this.weatherRepoProvider = weatherRepoProvider;
    this.locationProvider = locationProvider;
    this.contextProvider = contextProvider;
  }

  @Override
  public HomeViewModel get() {
    // Arguments are resolved left to right and passed in the order the HomeViewModel constructor
    // expects: repository, location provider, then context.
    return newInstance(weatherRepoProvider.get(), locationProvider.get(), contextProvider.get());
  }

  public static HomeViewModel_Factory create(Provider<WeatherRepository> weatherRepoProvider,
      Provider<CurrentLocationProvider> locationProvider, Provider<Context> contextProvider) {
    return new HomeViewModel_Factory(weatherRepoProvider, locationProvider, contextProvider);
  }

  public static HomeViewModel newInstance(WeatherRepository weatherRepo,
      CurrentLocationProvider locationProvider, Context context) {
    return new HomeViewModel(weatherRepo, locationProvider, context);
  }
}

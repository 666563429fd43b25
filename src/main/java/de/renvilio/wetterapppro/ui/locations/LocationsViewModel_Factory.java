/*
 * Builds LocationsViewModel instances for the dependency graph, passing in a LocationDao that it
 * gets from a provider.
 */
package de.renvilio.wetterapppro.ui.locations;

import dagger.internal.Factory;

import de.renvilio.wetterapppro.data.local.dao.LocationDao;

import javax.inject.Provider;

public final class LocationsViewModel_Factory implements Factory<LocationsViewModel> {
  private final Provider<LocationDao> daoProvider;

  public LocationsViewModel_Factory(Provider<LocationDao> daoProvider) {
    this.daoProvider = daoProvider;
  }

  @Override
  public LocationsViewModel get() {
    // The DAO is fetched at call time, not at construction, so each get returns a new view model
    // with whatever the provider supplies then.
    return newInstance(daoProvider.get());
  }

  public static LocationsViewModel_Factory create(Provider<LocationDao> daoProvider) {
    return new LocationsViewModel_Factory(daoProvider);
  }

  /**
   * Static path for callers that already hold a DAO.
   */
  public static LocationsViewModel newInstance(LocationDao dao) {
    return new LocationsViewModel(dao);
  }
}

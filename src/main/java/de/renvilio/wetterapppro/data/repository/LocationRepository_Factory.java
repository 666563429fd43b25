/*
 * Builds a LocationRepository on demand. get() resolves the WetterDatabase from its provider at
 * call time and passes it to newInstance. This factory caches nothing, so each get() call
 * constructs a separate repository.
 */
package de.renvilio.wetterapppro.data.repository;

import dagger.internal.Factory;

import de.renvilio.wetterapppro.data.local.WetterDatabase;

import javax.inject.Provider;

public final class LocationRepository_Factory implements Factory<LocationRepository> {
  private final Provider<WetterDatabase> dbProvider;

  public LocationRepository_Factory(Provider<WetterDatabase> dbProvider) {
    this.dbProvider = dbProvider;
  }

  @Override
  public LocationRepository get() {
    return newInstance(dbProvider.get());
  }

  public static LocationRepository_Factory create(Provider<WetterDatabase> dbProvider) {
    return new LocationRepository_Factory(dbProvider);
  }

  public static LocationRepository newInstance(WetterDatabase db) {
    return new LocationRepository(db);
  }
}

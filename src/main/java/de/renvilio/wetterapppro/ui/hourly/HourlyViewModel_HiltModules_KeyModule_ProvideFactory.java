/*
 * Supplies the Boolean marker from HourlyViewModel_HiltModules.KeyModule to the graph through one
 * shared, stateless factory.
 */
package de.renvilio.wetterapppro.ui.hourly;

import dagger.internal.Factory;

public final class HourlyViewModel_HiltModules_KeyModule_ProvideFactory implements Factory<Boolean> {
  @Override
  public Boolean get() {
    return provide();
  }

  public static HourlyViewModel_HiltModules_KeyModule_ProvideFactory create() {
    return InstanceHolder.INSTANCE;
  }

  public static boolean provide() {
    return HourlyViewModel_HiltModules.KeyModule.provide();
  }

  /**
   * The instance is created when this holder class is first initialized, which happens once, on
   * the first call to create.
   */
  private static final class InstanceHolder {
    private static final HourlyViewModel_HiltModules_KeyModule_ProvideFactory INSTANCE = new HourlyViewModel_HiltModules_KeyModule_ProvideFactory();
  }
}

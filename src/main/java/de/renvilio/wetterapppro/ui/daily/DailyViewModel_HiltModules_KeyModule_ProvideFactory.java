/*
 * Supplies the constant true that KeyModule registers for DailyViewModel. It keeps no state, so
 * create() always returns the single instance in InstanceHolder, and get() boxes the boolean
 * returned by provide().
 */
package de.renvilio.wetterapppro.ui.daily;

import dagger.internal.Factory;

public final class DailyViewModel_HiltModules_KeyModule_ProvideFactory implements Factory<Boolean> {
  @Override
  public Boolean get() {
    return provide();
  }

  public static DailyViewModel_HiltModules_KeyModule_ProvideFactory create() {
    return InstanceHolder.INSTANCE;
  }

  public static boolean provide() {
    return DailyViewModel_HiltModules.KeyModule.provide();
  }

  private static final class InstanceHolder {
    private static final DailyViewModel_HiltModules_KeyModule_ProvideFactory INSTANCE = new DailyViewModel_HiltModules_KeyModule_ProvideFactory();
  }
}

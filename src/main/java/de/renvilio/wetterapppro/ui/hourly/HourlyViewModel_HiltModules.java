/*
 * Registers HourlyViewModel under the same lazily resolved class key in two Dagger maps.
 * BindsModule maps that key to the instance as a ViewModel, and KeyModule maps it to a marker.
 */
package de.renvilio.wetterapppro.ui.hourly;

import androidx.lifecycle.ViewModel;

import dagger.Binds;
import dagger.Provides;
import dagger.multibindings.IntoMap;
import dagger.multibindings.LazyClassKey;

public final class HourlyViewModel_HiltModules {
  private HourlyViewModel_HiltModules() {
  }

  @dagger.Module
  public abstract static class BindsModule {
    private BindsModule() {
    }

    @Binds
    @IntoMap
    @LazyClassKey(HourlyViewModel.class)
    public abstract ViewModel binds(HourlyViewModel vm);
  }

  @dagger.Module
  public static final class KeyModule {
    private KeyModule() {
    }

    @Provides
    @IntoMap
    @LazyClassKey(HourlyViewModel.class)
    public static boolean provide() {
      // Only the key's presence in the map matters; the value carries no other information.
      return true;
    }
  }
}

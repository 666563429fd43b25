/*
 * Registers WindViewModel under the same lazily resolved class key in two Dagger maps. BindsModule
 * maps that key to the instance as a ViewModel, and KeyModule maps it to a marker.
 */
package de.renvilio.wetterapppro.ui.radar;

import androidx.lifecycle.ViewModel;

import dagger.Binds;
import dagger.Provides;
import dagger.multibindings.IntoMap;
import dagger.multibindings.LazyClassKey;

public final class WindViewModel_HiltModules {
  private WindViewModel_HiltModules() {
  }

  @dagger.Module
  public abstract static class BindsModule {
    private BindsModule() {
    }

    @Binds
    @IntoMap
    @LazyClassKey(WindViewModel.class)
    public abstract ViewModel binds(WindViewModel vm);
  }

  @dagger.Module
  public static final class KeyModule {
    private KeyModule() {
    }

    @Provides
    @IntoMap
    @LazyClassKey(WindViewModel.class)
    public static boolean provide() {
      // Only the key's presence in the map matters; the value carries no other information.
      return true;
    }
  }
}

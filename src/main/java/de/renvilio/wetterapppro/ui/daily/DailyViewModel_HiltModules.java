/*
 * Registers DailyViewModel under a lazily handled class key in two map multibindings. BindsModule
 * maps the key to the injected DailyViewModel typed as ViewModel. KeyModule maps the same key to
 * true. Private constructors prevent instantiation.
 */
package de.renvilio.wetterapppro.ui.daily;

import androidx.lifecycle.ViewModel;

import dagger.Binds;
import dagger.Provides;
import dagger.multibindings.IntoMap;
import dagger.multibindings.LazyClassKey;

public final class DailyViewModel_HiltModules {
  private DailyViewModel_HiltModules() {
  }

  @dagger.Module
  public abstract static class BindsModule {
    private BindsModule() {
    }

    @Binds
    @IntoMap
    @LazyClassKey(DailyViewModel.class)
    public abstract ViewModel binds(DailyViewModel viewModel);
  }

  @dagger.Module
  public static final class KeyModule {
    private KeyModule() {
    }

    @Provides
    @IntoMap
    @LazyClassKey(DailyViewModel.class)
    public static boolean provide() {
      return true;
    }
  }
}

/*
 * Registers WebConsoleViewModel with Hilt's ViewModel lookup: BindsModule places the instance into
 * a ViewModel map under its class name, and KeyModule adds that same name to a key set.
 */
package com.peldatix.admin.presentation.webconsole;

import androidx.lifecycle.ViewModel;

import dagger.Binds;
import dagger.Provides;
import dagger.multibindings.IntoMap;
import dagger.multibindings.IntoSet;
import dagger.multibindings.StringKey;

public final class WebConsoleViewModel_HiltModules {
  private WebConsoleViewModel_HiltModules() {
  }

  @dagger.Module
  public abstract static class BindsModule {
    private BindsModule() {
    }

    @Binds
    @IntoMap
    @dagger.hilt.android.internal.lifecycle.HiltViewModelMap
    @StringKey("com.peldatix.admin.presentation.webconsole.WebConsoleViewModel")
    public abstract ViewModel binds(WebConsoleViewModel vm);
  }

  @dagger.Module
  public static final class KeyModule {
    private KeyModule() {
    }

    @Provides
    @IntoSet
    @dagger.hilt.android.internal.lifecycle.HiltViewModelMap.KeySet
    public static String provide() {
      // This string repeats the @StringKey in BindsModule exactly, so both registrations name the
      // same class.
      return "com.peldatix.admin.presentation.webconsole.WebConsoleViewModel";
    }
  }
}

/*
 * Registers SupportInboxViewModel with Hilt's view model map. BindsModule binds the instance under
 * its fully qualified class name. KeyModule adds that same string to the key set, so the two
 * literals must stay identical for the lookup to match.
 */
package com.peldatix.admin.presentation.support;

import androidx.lifecycle.ViewModel;

import dagger.Binds;
import dagger.Provides;
import dagger.multibindings.IntoMap;
import dagger.multibindings.IntoSet;
import dagger.multibindings.StringKey;

public final class SupportInboxViewModel_HiltModules {
  private SupportInboxViewModel_HiltModules() {
  }

  @dagger.Module
  public abstract static class BindsModule {
    private BindsModule() {
    }

    @Binds
    @IntoMap
    @dagger.hilt.android.internal.lifecycle.HiltViewModelMap
    @StringKey("com.peldatix.admin.presentation.support.SupportInboxViewModel")
    public abstract ViewModel binds(SupportInboxViewModel vm);
  }

  @dagger.Module
  public static final class KeyModule {
    private KeyModule() {
    }

    @Provides
    @IntoSet
    @dagger.hilt.android.internal.lifecycle.HiltViewModelMap.KeySet
    public static String provide() {
      return "com.peldatix.admin.presentation.support.SupportInboxViewModel";
    }
  }
}

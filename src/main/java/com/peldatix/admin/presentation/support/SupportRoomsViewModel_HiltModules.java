/*
 * Registers SupportRoomsViewModel with Hilt's view model map. BindsModule binds the instance under
 * its fully qualified class name. KeyModule adds the matching string to the key set, so both
 * literals must stay identical for the lookup to succeed.
 */
package com.peldatix.admin.presentation.support;

import androidx.lifecycle.ViewModel;

import dagger.Binds;
import dagger.Provides;
import dagger.multibindings.IntoMap;
import dagger.multibindings.IntoSet;
import dagger.multibindings.StringKey;

public final class SupportRoomsViewModel_HiltModules {
  private SupportRoomsViewModel_HiltModules() {
  }

  @dagger.Module
  public abstract static class BindsModule {
    private BindsModule() {
    }

    @Binds
    @IntoMap
    @dagger.hilt.android.internal.lifecycle.HiltViewModelMap
    @StringKey("com.peldatix.admin.presentation.support.SupportRoomsViewModel")
    public abstract ViewModel binds(SupportRoomsViewModel vm);
  }

  @dagger.Module
  public static final class KeyModule {
    private KeyModule() {
    }

    @Provides
    @IntoSet
    @dagger.hilt.android.internal.lifecycle.HiltViewModelMap.KeySet
    public static String provide() {
      return "com.peldatix.admin.presentation.support.SupportRoomsViewModel";
    }
  }
}

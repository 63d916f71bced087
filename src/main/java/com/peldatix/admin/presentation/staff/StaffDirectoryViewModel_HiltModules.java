/*
 * Ties StaffDirectoryViewModel into Hilt's view model lookup. BindsModule binds it into the
 * ViewModel map under its qualified class name, and KeyModule puts that name into the key set, so
 * both literals must be changed together.
 */
package com.peldatix.admin.presentation.staff;

import androidx.lifecycle.ViewModel;

import dagger.Binds;
import dagger.Provides;
import dagger.multibindings.IntoMap;
import dagger.multibindings.IntoSet;
import dagger.multibindings.StringKey;

public final class StaffDirectoryViewModel_HiltModules {
  private StaffDirectoryViewModel_HiltModules() {
  }

  @dagger.Module
  public abstract static class BindsModule {
    private BindsModule() {
    }

    @Binds
    @IntoMap
    @dagger.hilt.android.internal.lifecycle.HiltViewModelMap
    @StringKey("com.peldatix.admin.presentation.staff.StaffDirectoryViewModel")
    public abstract ViewModel binds(StaffDirectoryViewModel vm);
  }

  @dagger.Module
  public static final class KeyModule {
    private KeyModule() {
    }

    @Provides
    @IntoSet
    @dagger.hilt.android.internal.lifecycle.HiltViewModelMap.KeySet
    public static String provide() {
      // Identical to the StringKey on binds.
      return "com.peldatix.admin.presentation.staff.StaffDirectoryViewModel";
    }
  }
}

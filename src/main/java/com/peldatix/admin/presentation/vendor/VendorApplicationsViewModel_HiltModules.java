/*
 * Registers VendorApplicationsViewModel with Hilt's ViewModel lookup: BindsModule places the
 * instance into a ViewModel map under its class name, and KeyModule adds that same name to a key
 * set.
 */
package com.peldatix.admin.presentation.vendor;

import androidx.lifecycle.ViewModel;

import dagger.Binds;
import dagger.Provides;
import dagger.multibindings.IntoMap;
import dagger.multibindings.IntoSet;
import dagger.multibindings.StringKey;

public final class VendorApplicationsViewModel_HiltModules {
  private VendorApplicationsViewModel_HiltModules() {
  }

  @dagger.Module
  public abstract static class BindsModule {
    private BindsModule() {
    }

    @Binds
    @IntoMap
    @dagger.hilt.android.internal.lifecycle.HiltViewModelMap
    @StringKey("com.peldatix.admin.presentation.vendor.VendorApplicationsViewModel")
    public abstract ViewModel binds(VendorApplicationsViewModel vm);
  }

  @dagger.Module
  public static final class KeyModule {
    private KeyModule() {
    }

    @Provides
    @IntoSet
    @dagger.hilt.android.internal.lifecycle.HiltViewModelMap.KeySet
    public static String provide() {
      // This string repeats the @StringKey in BindsModule exactly, so both registrations name one
      // class; changing one without the other makes them disagree.
      return "com.peldatix.admin.presentation.vendor.VendorApplicationsViewModel";
    }
  }
}

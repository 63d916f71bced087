/*
 * Makes PhotosphereScannerViewModel reachable through Hilt's view model map. BindsModule binds the
 * class into the ViewModel map keyed by its qualified name, and KeyModule contributes that same
 * name to the key set, so the two literals have to agree.
 */
package com.peldatix.admin.presentation.photosphere;

import androidx.lifecycle.ViewModel;

import dagger.Binds;
import dagger.Provides;
import dagger.multibindings.IntoMap;
import dagger.multibindings.IntoSet;
import dagger.multibindings.StringKey;

public final class PhotosphereScannerViewModel_HiltModules {
  private PhotosphereScannerViewModel_HiltModules() {
  }

  @dagger.Module
  public abstract static class BindsModule {
    private BindsModule() {
    }

    @Binds
    @IntoMap
    @dagger.hilt.android.internal.lifecycle.HiltViewModelMap
    @StringKey("com.peldatix.admin.presentation.photosphere.PhotosphereScannerViewModel")
    public abstract ViewModel binds(PhotosphereScannerViewModel vm);
  }

  @dagger.Module
  public static final class KeyModule {
    private KeyModule() {
    }

    @Provides
    @IntoSet
    @dagger.hilt.android.internal.lifecycle.HiltViewModelMap.KeySet
    public static String provide() {
      // Same text as the map key above.
      return "com.peldatix.admin.presentation.photosphere.PhotosphereScannerViewModel";
    }
  }
}

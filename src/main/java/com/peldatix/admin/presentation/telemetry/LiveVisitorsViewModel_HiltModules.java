/*
 * Registers LiveVisitorsViewModel with Hilt's view model map. BindsModule binds the instance under
 * its fully qualified class name. KeyModule contributes the same string to the key set, so the two
 * literals must match exactly for lookup to work.
 */
package com.peldatix.admin.presentation.telemetry;

import androidx.lifecycle.ViewModel;

import dagger.Binds;
import dagger.Provides;
import dagger.multibindings.IntoMap;
import dagger.multibindings.IntoSet;
import dagger.multibindings.StringKey;

public final class LiveVisitorsViewModel_HiltModules {
  private LiveVisitorsViewModel_HiltModules() {
  }

  @dagger.Module
  public abstract static class BindsModule {
    private BindsModule() {
    }

    @Binds
    @IntoMap
    @dagger.hilt.android.internal.lifecycle.HiltViewModelMap
    @StringKey("com.peldatix.admin.presentation.telemetry.LiveVisitorsViewModel")
    public abstract ViewModel binds(LiveVisitorsViewModel vm);
  }

  @dagger.Module
  public static final class KeyModule {
    private KeyModule() {
    }

    @Provides
    @IntoSet
    @dagger.hilt.android.internal.lifecycle.HiltViewModelMap.KeySet
    public static String provide() {
      return "com.peldatix.admin.presentation.telemetry.LiveVisitorsViewModel";
    }
  }
}

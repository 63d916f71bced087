/*
 * Registers LivestreamBroadcastViewModel with Hilt's view model lookup: BindsModule binds the
 * instance into a map keyed by its class name, and KeyModule adds that name to the key set.
 */
package com.peldatix.admin.presentation.live;

import androidx.lifecycle.ViewModel;

import dagger.Binds;
import dagger.Provides;
import dagger.multibindings.IntoMap;
import dagger.multibindings.IntoSet;
import dagger.multibindings.StringKey;

public final class LivestreamBroadcastViewModel_HiltModules {
  private LivestreamBroadcastViewModel_HiltModules() {
  }

  @dagger.Module
  public abstract static class BindsModule {
    private BindsModule() {
    }

    @Binds
    @IntoMap
    @dagger.hilt.android.internal.lifecycle.HiltViewModelMap
    @StringKey("com.peldatix.admin.presentation.live.LivestreamBroadcastViewModel")
    public abstract ViewModel binds(LivestreamBroadcastViewModel vm);
  }

  @dagger.Module
  public static final class KeyModule {
    private KeyModule() {
    }

    @Provides
    @IntoSet
    @dagger.hilt.android.internal.lifecycle.HiltViewModelMap.KeySet
    public static String provide() {
      return "com.peldatix.admin.presentation.live.LivestreamBroadcastViewModel";
    }
  }
}

/*
 * Registers DeliveryManagementViewModel with Hilt's view model lookup through two modules:
 * BindsModule puts the instance into a map keyed by class name, and KeyModule adds that same name
 * to a key set.
 */
package com.peldatix.admin.presentation.delivery;

import androidx.lifecycle.ViewModel;

import dagger.Binds;
import dagger.Provides;
import dagger.multibindings.IntoMap;
import dagger.multibindings.IntoSet;
import dagger.multibindings.StringKey;

public final class DeliveryManagementViewModel_HiltModules {
  private DeliveryManagementViewModel_HiltModules() {
  }

  @dagger.Module
  public abstract static class BindsModule {
    private BindsModule() {
    }

    @Binds
    @IntoMap
    @dagger.hilt.android.internal.lifecycle.HiltViewModelMap
    @StringKey("com.peldatix.admin.presentation.delivery.DeliveryManagementViewModel")
    public abstract ViewModel binds(DeliveryManagementViewModel vm);
  }

  @dagger.Module
  public static final class KeyModule {
    private KeyModule() {
    }

    @Provides
    @IntoSet
    @dagger.hilt.android.internal.lifecycle.HiltViewModelMap.KeySet
    public static String provide() {
      return "com.peldatix.admin.presentation.delivery.DeliveryManagementViewModel";
    }
  }
}

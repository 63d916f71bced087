/*
 * Supplies the DeliveryManagementViewModel key string as a stateless Factory; get and the static
 * provide both return KeyModule.provide's value after a null check.
 */
package com.peldatix.admin.presentation.delivery;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

public final class DeliveryManagementViewModel_HiltModules_KeyModule_ProvideFactory implements Factory<String> {
  @Override
  public String get() {
    return provide();
  }

  public static DeliveryManagementViewModel_HiltModules_KeyModule_ProvideFactory create() {
    return InstanceHolder.INSTANCE;
  }

  public static String provide() {
    return Preconditions.checkNotNullFromProvides(DeliveryManagementViewModel_HiltModules.KeyModule.provide());
  }

  private static final class InstanceHolder {
    /**
     * The holder class delays creating the one shared instance until create() first runs, and
     * class initialization keeps it to a single object.
     */
    private static final DeliveryManagementViewModel_HiltModules_KeyModule_ProvideFactory INSTANCE = new DeliveryManagementViewModel_HiltModules_KeyModule_ProvideFactory();
  }
}

/*
 * Supplies the view model's key string to Dagger through a single shared factory. create returns
 * the holder instance, and get and provide both read KeyModule.provide, failing if it yields null.
 */
package com.peldatix.admin.presentation.orders;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

public final class OrderManagementViewModel_HiltModules_KeyModule_ProvideFactory implements Factory<String> {
  @Override
  public String get() {
    return provide();
  }

  public static OrderManagementViewModel_HiltModules_KeyModule_ProvideFactory create() {
    return InstanceHolder.INSTANCE;
  }

  public static String provide() {
    return Preconditions.checkNotNullFromProvides(OrderManagementViewModel_HiltModules.KeyModule.provide());
  }

  private static final class InstanceHolder {
    private static final OrderManagementViewModel_HiltModules_KeyModule_ProvideFactory INSTANCE = new OrderManagementViewModel_HiltModules_KeyModule_ProvideFactory();
  }
}

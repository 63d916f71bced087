/*
 * Supplies the AdminAuthViewModel key string by delegating to KeyModule.provide and rejecting
 * null. create() returns one shared stateless instance.
 */
package com.peldatix.admin.presentation.auth;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

public final class AdminAuthViewModel_HiltModules_KeyModule_ProvideFactory implements Factory<String> {
  @Override
  public String get() {
    return provide();
  }

  public static AdminAuthViewModel_HiltModules_KeyModule_ProvideFactory create() {
    return InstanceHolder.INSTANCE;
  }

  public static String provide() {
    // Throws NullPointerException if KeyModule.provide returns null.
    return Preconditions.checkNotNullFromProvides(AdminAuthViewModel_HiltModules.KeyModule.provide());
  }

  private static final class InstanceHolder {
    /**
     * Created when create() first touches the holder class, and only once.
     */
    private static final AdminAuthViewModel_HiltModules_KeyModule_ProvideFactory INSTANCE = new AdminAuthViewModel_HiltModules_KeyModule_ProvideFactory();
  }
}

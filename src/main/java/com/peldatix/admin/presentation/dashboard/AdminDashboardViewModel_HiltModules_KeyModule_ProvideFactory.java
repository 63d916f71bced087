/*
 * Supplies the AdminDashboardViewModel key string by delegating to KeyModule.provide and rejecting
 * a null result. The factory holds no state, so create() returns one shared instance.
 */
package com.peldatix.admin.presentation.dashboard;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

public final class AdminDashboardViewModel_HiltModules_KeyModule_ProvideFactory implements Factory<String> {
  @Override
  public String get() {
    return provide();
  }

  public static AdminDashboardViewModel_HiltModules_KeyModule_ProvideFactory create() {
    return InstanceHolder.INSTANCE;
  }

  public static String provide() {
    // checkNotNullFromProvides throws NullPointerException if provide returns null.
    return Preconditions.checkNotNullFromProvides(AdminDashboardViewModel_HiltModules.KeyModule.provide());
  }

  private static final class InstanceHolder {
    /**
     * Built on the first create() call, when the holder class initializes, and only once.
     */
    private static final AdminDashboardViewModel_HiltModules_KeyModule_ProvideFactory INSTANCE = new AdminDashboardViewModel_HiltModules_KeyModule_ProvideFactory();
  }
}

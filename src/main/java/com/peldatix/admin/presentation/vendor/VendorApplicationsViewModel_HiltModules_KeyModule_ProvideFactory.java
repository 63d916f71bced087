/*
 * Supplies KeyModule's class-name key as a Factory<String>, where get() and the static provide()
 * both return KeyModule.provide() after a null check.
 */
package com.peldatix.admin.presentation.vendor;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

public final class VendorApplicationsViewModel_HiltModules_KeyModule_ProvideFactory implements Factory<String> {
  @Override
  public String get() {
    return provide();
  }

  public static VendorApplicationsViewModel_HiltModules_KeyModule_ProvideFactory create() {
    return InstanceHolder.INSTANCE;
  }

  public static String provide() {
    return Preconditions.checkNotNullFromProvides(VendorApplicationsViewModel_HiltModules.KeyModule.provide());
  }

  /**
   * Holds the single stateless instance returned by create(), built when InstanceHolder is first
   * loaded under Java class initialization rules.
   */
  private static final class InstanceHolder {
    private static final VendorApplicationsViewModel_HiltModules_KeyModule_ProvideFactory INSTANCE = new VendorApplicationsViewModel_HiltModules_KeyModule_ProvideFactory();
  }
}

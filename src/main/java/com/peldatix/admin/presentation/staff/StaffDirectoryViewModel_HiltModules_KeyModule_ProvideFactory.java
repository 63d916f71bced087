/*
 * Serves the StaffDirectoryViewModel key string to Dagger. create returns one shared instance from
 * InstanceHolder, and get calls provide, which reads KeyModule.provide and fails fast on a null
 * value.
 */
package com.peldatix.admin.presentation.staff;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

public final class StaffDirectoryViewModel_HiltModules_KeyModule_ProvideFactory implements Factory<String> {
  @Override
  public String get() {
    return provide();
  }

  public static StaffDirectoryViewModel_HiltModules_KeyModule_ProvideFactory create() {
    return InstanceHolder.INSTANCE;
  }

  public static String provide() {
    return Preconditions.checkNotNullFromProvides(StaffDirectoryViewModel_HiltModules.KeyModule.provide());
  }

  private static final class InstanceHolder {
    private static final StaffDirectoryViewModel_HiltModules_KeyModule_ProvideFactory INSTANCE = new StaffDirectoryViewModel_HiltModules_KeyModule_ProvideFactory();
  }
}

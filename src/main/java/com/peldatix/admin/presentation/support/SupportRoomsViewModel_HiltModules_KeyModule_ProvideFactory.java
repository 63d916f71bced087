/*
 * Exposes the SupportRoomsViewModel key string as a Dagger Factory. get() and the static provide()
 * both delegate to KeyModule.provide() and fail on a null result. create() returns one shared
 * instance, created lazily through the InstanceHolder class.
 */
package com.peldatix.admin.presentation.support;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

public final class SupportRoomsViewModel_HiltModules_KeyModule_ProvideFactory implements Factory<String> {
  @Override
  public String get() {
    return provide();
  }

  public static SupportRoomsViewModel_HiltModules_KeyModule_ProvideFactory create() {
    return InstanceHolder.INSTANCE;
  }

  public static String provide() {
    return Preconditions.checkNotNullFromProvides(SupportRoomsViewModel_HiltModules.KeyModule.provide());
  }

  private static final class InstanceHolder {
    private static final SupportRoomsViewModel_HiltModules_KeyModule_ProvideFactory INSTANCE = new SupportRoomsViewModel_HiltModules_KeyModule_ProvideFactory();
  }
}

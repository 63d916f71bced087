/*
 * Exposes the SupportInboxViewModel key string as a Dagger Factory. get() and the static provide()
 * both delegate to KeyModule.provide() and reject a null result. create() returns one shared
 * instance, built lazily the first time InstanceHolder is touched.
 */
package com.peldatix.admin.presentation.support;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

public final class SupportInboxViewModel_HiltModules_KeyModule_ProvideFactory implements Factory<String> {
  @Override
  public String get() {
    return provide();
  }

  public static SupportInboxViewModel_HiltModules_KeyModule_ProvideFactory create() {
    return InstanceHolder.INSTANCE;
  }

  public static String provide() {
    return Preconditions.checkNotNullFromProvides(SupportInboxViewModel_HiltModules.KeyModule.provide());
  }

  private static final class InstanceHolder {
    private static final SupportInboxViewModel_HiltModules_KeyModule_ProvideFactory INSTANCE = new SupportInboxViewModel_HiltModules_KeyModule_ProvideFactory();
  }
}

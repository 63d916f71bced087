/*
 * Exposes the LiveVisitorsViewModel key string as a Dagger Factory. get() and the static provide()
 * delegate to KeyModule.provide() and reject a null result. create() hands back one shared
 * instance, built lazily by InstanceHolder.
 */
package com.peldatix.admin.presentation.telemetry;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

public final class LiveVisitorsViewModel_HiltModules_KeyModule_ProvideFactory implements Factory<String> {
  @Override
  public String get() {
    return provide();
  }

  public static LiveVisitorsViewModel_HiltModules_KeyModule_ProvideFactory create() {
    return InstanceHolder.INSTANCE;
  }

  public static String provide() {
    return Preconditions.checkNotNullFromProvides(LiveVisitorsViewModel_HiltModules.KeyModule.provide());
  }

  private static final class InstanceHolder {
    private static final LiveVisitorsViewModel_HiltModules_KeyModule_ProvideFactory INSTANCE = new LiveVisitorsViewModel_HiltModules_KeyModule_ProvideFactory();
  }
}

/*
 * Exposes the LivestreamBroadcastViewModel key as a stateless Factory; get and the static provide
 * both return KeyModule.provide's string after a null check.
 */
package com.peldatix.admin.presentation.live;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

public final class LivestreamBroadcastViewModel_HiltModules_KeyModule_ProvideFactory implements Factory<String> {
  @Override
  public String get() {
    return provide();
  }

  public static LivestreamBroadcastViewModel_HiltModules_KeyModule_ProvideFactory create() {
    return InstanceHolder.INSTANCE;
  }

  public static String provide() {
    return Preconditions.checkNotNullFromProvides(LivestreamBroadcastViewModel_HiltModules.KeyModule.provide());
  }

  private static final class InstanceHolder {
    /**
     * This lazy holder creates the shared instance on the first create() call, and class
     * initialization keeps it to one.
     */
    private static final LivestreamBroadcastViewModel_HiltModules_KeyModule_ProvideFactory INSTANCE = new LivestreamBroadcastViewModel_HiltModules_KeyModule_ProvideFactory();
  }
}

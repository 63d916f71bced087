/*
 * Supplies RealtimeManager objects to Dagger through one shared factory object, and each get()
 * call builds a new RealtimeManager that needs no dependencies.
 */
package com.peldatix.admin.core.network;

import dagger.internal.Factory;

public final class RealtimeManager_Factory implements Factory<RealtimeManager> {
  @Override
  public RealtimeManager get() {
    return newInstance();
  }

  public static RealtimeManager_Factory create() {
    return InstanceHolder.INSTANCE;
  }

  public static RealtimeManager newInstance() {
    return new RealtimeManager();
  }

  /**
   * The nested holder class creates the shared factory only when create() first touches it, which
   * makes first use lazy and thread-safe.
   */
  private static final class InstanceHolder {
    private static final RealtimeManager_Factory INSTANCE = new RealtimeManager_Factory();
  }
}

/*
 * Provides Gson through StorageModule's provideGson behind one shared factory object. Each get()
 * asks the module again and rejects a null result.
 */
package com.peldatix.admin.di;

import com.google.gson.Gson;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

public final class StorageModule_ProvideGsonFactory implements Factory<Gson> {
  @Override
  public Gson get() {
    return provideGson();
  }

  public static StorageModule_ProvideGsonFactory create() {
    return InstanceHolder.INSTANCE;
  }

  public static Gson provideGson() {
    return Preconditions.checkNotNullFromProvides(StorageModule.INSTANCE.provideGson());
  }

  /**
   * The holder class creates the shared factory only on the first create() call.
   */
  private static final class InstanceHolder {
    private static final StorageModule_ProvideGsonFactory INSTANCE = new StorageModule_ProvideGsonFactory();
  }
}

/*
 * Supplies SessionManager through StorageModule's provideSessionManager, passing a Context and a
 * Gson taken from their providers on every get() call. The instance therefore comes from the
 * module method rather than from the SessionManager constructor directly. A null result from the
 * module raises an exception instead of being injected.
 */
package com.peldatix.admin.di;

import android.content.Context;

import com.google.gson.Gson;
import com.peldatix.admin.core.storage.SessionManager;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

import javax.inject.Provider;

public final class StorageModule_ProvideSessionManagerFactory implements Factory<SessionManager> {
  private final Provider<Context> contextProvider;

  private final Provider<Gson> gsonProvider;

  public StorageModule_ProvideSessionManagerFactory(Provider<Context> contextProvider,
      Provider<Gson> gsonProvider) {
    this.contextProvider = contextProvider;
    this.gsonProvider = gsonProvider;
  }

  @Override
  public SessionManager get() {
    return provideSessionManager(contextProvider.get(), gsonProvider.get());
  }

  public static StorageModule_ProvideSessionManagerFactory create(
      Provider<Context> contextProvider, Provider<Gson> gsonProvider) {
    return new StorageModule_ProvideSessionManagerFactory(contextProvider, gsonProvider);
  }

  /**
   * This can be called directly when the Context and Gson are already resolved, and the not-null
   * check on the module's result still applies.
   */
  public static SessionManager provideSessionManager(Context context, Gson gson) {
    return Preconditions.checkNotNullFromProvides(StorageModule.INSTANCE.provideSessionManager(context, gson));
  }
}

/*
 * Creates SessionManager objects for Dagger from an Android Context and a Gson, each fetched from
 * its provider on every get() call. Each call runs the constructor again, so whether one
 * SessionManager is shared depends on scoping outside this factory.
 */
package com.peldatix.admin.core.storage;

import android.content.Context;

import com.google.gson.Gson;

import dagger.internal.Factory;

import javax.inject.Provider;

public final class SessionManager_Factory implements Factory<SessionManager> {
  private final Provider<Context> contextProvider;

  private final Provider<Gson> gsonProvider;

  public SessionManager_Factory(Provider<Context> contextProvider, Provider<Gson> gsonProvider) {
    this.contextProvider = contextProvider;
    this.gsonProvider = gsonProvider;
  }

  @Override
  public SessionManager get() {
    return newInstance(contextProvider.get(), gsonProvider.get());
  }

  public static SessionManager_Factory create(Provider<Context> contextProvider,
      Provider<Gson> gsonProvider) {
    return new SessionManager_Factory(contextProvider, gsonProvider);
  }

  /**
   * Builds the manager directly when a Context and a Gson are already at hand.
   */
  public static SessionManager newInstance(Context context, Gson gson) {
    return new SessionManager(context, gson);
  }
}

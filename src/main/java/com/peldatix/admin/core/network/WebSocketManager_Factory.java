/*
 * Builds WebSocketManager objects for Dagger. On every call, get() pulls a SessionManager and a
 * Gson from their providers and passes both to the constructor, so each call yields a new manager
 * unless the providers or the component add scoping.
 */
package com.peldatix.admin.core.network;

import com.google.gson.Gson;
import com.peldatix.admin.core.storage.SessionManager;

import dagger.internal.Factory;

import javax.inject.Provider;

public final class WebSocketManager_Factory implements Factory<WebSocketManager> {
  private final Provider<SessionManager> sessionManagerProvider;

  private final Provider<Gson> gsonProvider;

  public WebSocketManager_Factory(Provider<SessionManager> sessionManagerProvider,
      Provider<Gson> gsonProvider) {
    this.sessionManagerProvider = sessionManagerProvider;
    this.gsonProvider = gsonProvider;
  }

  @Override
  public WebSocketManager get() {
    // The providers are resolved in constructor-argument order, the session manager first and then
    // Gson.
    return newInstance(sessionManagerProvider.get(), gsonProvider.get());
  }

  public static WebSocketManager_Factory create(Provider<SessionManager> sessionManagerProvider,
      Provider<Gson> gsonProvider) {
    return new WebSocketManager_Factory(sessionManagerProvider, gsonProvider);
  }

  /**
   * This static entry point builds the manager straight from dependencies that are already
   * resolved, without going through the providers.
   */
  public static WebSocketManager newInstance(SessionManager sessionManager, Gson gson) {
    return new WebSocketManager(sessionManager, gson);
  }
}

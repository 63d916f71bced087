/*
 * Builds WebConsoleViewModel instances by taking a SessionManager and a Gson from their Providers
 * on every get() call and handing both to the constructor through newInstance.
 */
package com.peldatix.admin.presentation.webconsole;

import com.google.gson.Gson;
import com.peldatix.admin.core.storage.SessionManager;

import dagger.internal.Factory;

import javax.inject.Provider;

public final class WebConsoleViewModel_Factory implements Factory<WebConsoleViewModel> {
  private final Provider<SessionManager> sessionManagerProvider;

  private final Provider<Gson> gsonProvider;

  public WebConsoleViewModel_Factory(Provider<SessionManager> sessionManagerProvider,
      Provider<Gson> gsonProvider) {
    this.sessionManagerProvider = sessionManagerProvider;
    this.gsonProvider = gsonProvider;
  }

  @Override
  public WebConsoleViewModel get() {
    // Arguments follow constructor order, SessionManager first and Gson second; both providers are
    // asked again on each call, so whether instances are shared depends on their scoping.
    return newInstance(sessionManagerProvider.get(), gsonProvider.get());
  }

  public static WebConsoleViewModel_Factory create(Provider<SessionManager> sessionManagerProvider,
      Provider<Gson> gsonProvider) {
    return new WebConsoleViewModel_Factory(sessionManagerProvider, gsonProvider);
  }

  public static WebConsoleViewModel newInstance(SessionManager sessionManager, Gson gson) {
    return new WebConsoleViewModel(sessionManager, gson);
  }
}

/*
 * Builds AdminAuthViewModel instances from an AuthApi provider and a SessionManager provider.
 * get() resolves both providers on every call and passes them to newInstance, which invokes the
 * constructor.
 */
package com.peldatix.admin.presentation.auth;

import com.peldatix.admin.core.storage.SessionManager;
import com.peldatix.admin.data.remote.AuthApi;

import dagger.internal.Factory;

import javax.inject.Provider;

public final class AdminAuthViewModel_Factory implements Factory<AdminAuthViewModel> {
  private final Provider<AuthApi> authApiProvider;

  private final Provider<SessionManager> sessionManagerProvider;

  public AdminAuthViewModel_Factory(Provider<AuthApi> authApiProvider,
      Provider<SessionManager> sessionManagerProvider) {
    this.authApiProvider = authApiProvider;
    this.sessionManagerProvider = sessionManagerProvider;
  }

  @Override
  public AdminAuthViewModel get() {
    // The auth API is resolved before the session manager, matching the constructor's parameter
    // order. Each call returns a new view model.
    return newInstance(authApiProvider.get(), sessionManagerProvider.get());
  }

  public static AdminAuthViewModel_Factory create(Provider<AuthApi> authApiProvider,
      Provider<SessionManager> sessionManagerProvider) {
    return new AdminAuthViewModel_Factory(authApiProvider, sessionManagerProvider);
  }

  public static AdminAuthViewModel newInstance(AuthApi authApi, SessionManager sessionManager) {
    return new AdminAuthViewModel(authApi, sessionManager);
  }
}

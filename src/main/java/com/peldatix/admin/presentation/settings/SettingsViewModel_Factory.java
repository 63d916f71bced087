/*
 * Builds a SettingsViewModel for Dagger from four providers: a SessionManager, a WebSocketManager,
 * a RealtimeManager and an AuthApi. The constructor only stores the providers, and nothing is
 * fetched until get runs. get reads each provider once and passes the four results to newInstance.
 * create is a static shortcut to the constructor.
 */
package com.peldatix.admin.presentation.settings;

import com.peldatix.admin.core.network.RealtimeManager;
import com.peldatix.admin.core.network.WebSocketManager;
import com.peldatix.admin.core.storage.SessionManager;
import com.peldatix.admin.data.remote.AuthApi;

import dagger.internal.Factory;

import javax.inject.Provider;

public final class SettingsViewModel_Factory implements Factory<SettingsViewModel> {
  private final Provider<SessionManager> sessionManagerProvider;

  private final Provider<WebSocketManager> webSocketManagerProvider;

  private final Provider<RealtimeManager> realtimeManagerProvider;

  private final Provider<AuthApi> authApiProvider;

  /**
   * Keep the parameter order in step with create, which forwards its arguments positionally.
   */
  public SettingsViewModel_Factory(Provider<SessionManager> sessionManagerProvider,
      Provider<WebSocketManager> webSocketManagerProvider,
      Provider<RealtimeManager> realtimeManagerProvider, Provider<AuthApi> authApiProvider) {
    this.sessionManagerProvider = sessionManagerProvider;
    this.webSocketManagerProvider = webSocketManagerProvider;
    this.realtimeManagerProvider = realtimeManagerProvider;
    this.authApiProvider = authApiProvider;
  }

  @Override
  public SettingsViewModel get() {
    // Providers are read in the order session, web socket, realtime, auth, which is also the order
    // the view model constructor expects.
    return newInstance(sessionManagerProvider.get(), webSocketManagerProvider.get(), realtimeManagerProvider.get(), authApiProvider.get());
  }

  public static SettingsViewModel_Factory create(
      Provider<SessionManager> sessionManagerProvider,
      Provider<WebSocketManager> webSocketManagerProvider,
      Provider<RealtimeManager> realtimeManagerProvider, Provider<AuthApi> authApiProvider) {
    return new SettingsViewModel_Factory(sessionManagerProvider, webSocketManagerProvider, realtimeManagerProvider, authApiProvider);
  }

  public static SettingsViewModel newInstance(SessionManager sessionManager,
      WebSocketManager webSocketManager, RealtimeManager realtimeManager, AuthApi authApi) {
    return new SettingsViewModel(sessionManager, webSocketManager, realtimeManager, authApi);
  }
}

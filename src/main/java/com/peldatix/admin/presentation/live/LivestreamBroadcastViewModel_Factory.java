/*
 * Builds LivestreamBroadcastViewModel instances for dependency injection from six dependencies:
 * the application, the livestream and order-product APIs, the realtime and WebSocket managers, and
 * the session manager. The constructor keeps the providers unresolved; get() resolves each one at
 * call time and hands the results to newInstance, which invokes the view model constructor.
 * create() is a static shortcut to the constructor.
 */
package com.peldatix.admin.presentation.live;

import android.app.Application;

import com.peldatix.admin.core.network.RealtimeManager;
import com.peldatix.admin.core.network.WebSocketManager;
import com.peldatix.admin.core.storage.SessionManager;
import com.peldatix.admin.data.remote.LivestreamApi;
import com.peldatix.admin.data.remote.OrderProductApi;

import dagger.internal.Factory;

import javax.inject.Provider;

public final class LivestreamBroadcastViewModel_Factory implements Factory<LivestreamBroadcastViewModel> {
  private final Provider<Application> applicationProvider;

  private final Provider<LivestreamApi> livestreamApiProvider;

  private final Provider<OrderProductApi> orderProductApiProvider;

  private final Provider<RealtimeManager> realtimeManagerProvider;

  private final Provider<WebSocketManager> webSocketManagerProvider;

  private final Provider<SessionManager> sessionManagerProvider;

  public LivestreamBroadcastViewModel_Factory(Provider<Application> applicationProvider,
      Provider<LivestreamApi> livestreamApiProvider,
      Provider<OrderProductApi> orderProductApiProvider,
      Provider<RealtimeManager> realtimeManagerProvider,
      Provider<WebSocketManager> webSocketManagerProvider,
      Provider<SessionManager> sessionManagerProvider) {
    // Only the provider references are stored, so no dependency is fetched until get() runs.
    this.applicationProvider = applicationProvider;
    this.livestreamApiProvider = livestreamApiProvider;
    this.orderProductApiProvider = orderProductApiProvider;
    this.realtimeManagerProvider = realtimeManagerProvider;
    this.webSocketManagerProvider = webSocketManagerProvider;
    this.sessionManagerProvider = sessionManagerProvider;
  }

  @Override
  public LivestreamBroadcastViewModel get() {
    // Each call resolves all six providers in newInstance's parameter order and builds a new view
    // model, and nothing is cached here.
    return newInstance(applicationProvider.get(), livestreamApiProvider.get(), orderProductApiProvider.get(), realtimeManagerProvider.get(), webSocketManagerProvider.get(), sessionManagerProvider.get());
  }

  public static LivestreamBroadcastViewModel_Factory create(
      Provider<Application> applicationProvider, Provider<LivestreamApi> livestreamApiProvider,
      Provider<OrderProductApi> orderProductApiProvider,
      Provider<RealtimeManager> realtimeManagerProvider,
      Provider<WebSocketManager> webSocketManagerProvider,
      Provider<SessionManager> sessionManagerProvider) {
    // create() adds no checks, so a null provider is stored as is and fails only when get() calls
    // it.
    return new LivestreamBroadcastViewModel_Factory(applicationProvider, livestreamApiProvider, orderProductApiProvider, realtimeManagerProvider, webSocketManagerProvider, sessionManagerProvider);
  }

  public static LivestreamBroadcastViewModel newInstance(Application application,
      LivestreamApi livestreamApi, OrderProductApi orderProductApi,
      RealtimeManager realtimeManager, WebSocketManager webSocketManager,
      SessionManager sessionManager) {
    // This static path skips the providers, so callers can pass dependencies they already hold
    // straight to the constructor.
    return new LivestreamBroadcastViewModel(application, livestreamApi, orderProductApi, realtimeManager, webSocketManager, sessionManager);
  }
}

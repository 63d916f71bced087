/*
 * Builds SupportRoomsViewModel objects for Dagger from six dependency providers. The constructor
 * stores the providers and get() resolves them on every call. get() forwards the values to
 * newInstance, the only place the view model constructor is invoked, and create() wraps a provider
 * set into a factory. A change to the view model constructor's parameters has to be mirrored in
 * the constructor, create() and newInstance.
 */
package com.peldatix.admin.presentation.support;

import android.app.Application;

import com.peldatix.admin.core.network.RealtimeManager;
import com.peldatix.admin.core.network.WebSocketManager;
import com.peldatix.admin.core.storage.SessionManager;
import com.peldatix.admin.data.remote.LivestreamApi;
import com.peldatix.admin.data.remote.OrderProductApi;

import dagger.internal.Factory;

import javax.inject.Provider;

public final class SupportRoomsViewModel_Factory implements Factory<SupportRoomsViewModel> {
  /**
   * Kept as a Provider so that resolution waits until get(). All six fields are final and assigned
   * once in the constructor, so one factory always draws from the same providers.
   */
  private final Provider<Application> applicationProvider;

  private final Provider<LivestreamApi> livestreamApiProvider;

  private final Provider<OrderProductApi> orderProductApiProvider;

  private final Provider<RealtimeManager> realtimeManagerProvider;

  private final Provider<WebSocketManager> webSocketManagerProvider;

  private final Provider<SessionManager> sessionManagerProvider;

  public SupportRoomsViewModel_Factory(Provider<Application> applicationProvider,
      Provider<LivestreamApi> livestreamApiProvider,
      Provider<OrderProductApi> orderProductApiProvider,
      Provider<RealtimeManager> realtimeManagerProvider,
      Provider<WebSocketManager> webSocketManagerProvider,
      Provider<SessionManager> sessionManagerProvider) {
    this.applicationProvider = applicationProvider;
    this.livestreamApiProvider = livestreamApiProvider;
    this.orderProductApiProvider = orderProductApiProvider;
    this.realtimeManagerProvider = realtimeManagerProvider;
    this.webSocketManagerProvider = webSocketManagerProvider;
    this.sessionManagerProvider = sessionManagerProvider;
  }

  /**
   * Resolves all six providers afresh on each call, in constructor-parameter order, and returns a
   * new view model. An exception from any provider propagates, so no partly built instance is
   * returned.
   */
  @Override
  public SupportRoomsViewModel get() {
    return newInstance(applicationProvider.get(), livestreamApiProvider.get(), orderProductApiProvider.get(), realtimeManagerProvider.get(), webSocketManagerProvider.get(), sessionManagerProvider.get());
  }

  public static SupportRoomsViewModel_Factory create(
      Provider<Application> applicationProvider, Provider<LivestreamApi> livestreamApiProvider,
      Provider<OrderProductApi> orderProductApiProvider,
      Provider<RealtimeManager> realtimeManagerProvider,
      Provider<WebSocketManager> webSocketManagerProvider,
      Provider<SessionManager> sessionManagerProvider) {
    return new SupportRoomsViewModel_Factory(applicationProvider, livestreamApiProvider, orderProductApiProvider, realtimeManagerProvider, webSocketManagerProvider, sessionManagerProvider);
  }

  /**
   * Takes already-resolved dependencies, so a caller can build the view model without providers;
   * it passes each argument straight to the constructor in the same order.
   */
  public static SupportRoomsViewModel newInstance(Application application,
      LivestreamApi livestreamApi, OrderProductApi orderProductApi,
      RealtimeManager realtimeManager, WebSocketManager webSocketManager,
      SessionManager sessionManager) {
    return new SupportRoomsViewModel(application, livestreamApi, orderProductApi, realtimeManager, webSocketManager, sessionManager);
  }
}

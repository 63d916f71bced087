/*
 * Builds LiveVisitorsViewModel objects from a support API provider and a socket manager provider.
 * The constructor stores both providers, get() resolves them on each call, and newInstance calls
 * the view model constructor.
 */
package com.peldatix.admin.presentation.telemetry;

import com.peldatix.admin.core.network.WebSocketManager;
import com.peldatix.admin.data.remote.SupportApi;

import dagger.internal.Factory;

import javax.inject.Provider;

public final class LiveVisitorsViewModel_Factory implements Factory<LiveVisitorsViewModel> {
  private final Provider<SupportApi> supportApiProvider;

  private final Provider<WebSocketManager> webSocketManagerProvider;

  public LiveVisitorsViewModel_Factory(Provider<SupportApi> supportApiProvider,
      Provider<WebSocketManager> webSocketManagerProvider) {
    this.supportApiProvider = supportApiProvider;
    this.webSocketManagerProvider = webSocketManagerProvider;
  }

  /**
   * Resolves both providers every time it is called and returns a new view model. A failing
   * provider propagates its exception before construction.
   */
  @Override
  public LiveVisitorsViewModel get() {
    return newInstance(supportApiProvider.get(), webSocketManagerProvider.get());
  }

  public static LiveVisitorsViewModel_Factory create(Provider<SupportApi> supportApiProvider,
      Provider<WebSocketManager> webSocketManagerProvider) {
    return new LiveVisitorsViewModel_Factory(supportApiProvider, webSocketManagerProvider);
  }

  public static LiveVisitorsViewModel newInstance(SupportApi supportApi,
      WebSocketManager webSocketManager) {
    return new LiveVisitorsViewModel(supportApi, webSocketManager);
  }
}

/*
 * Builds LivestreamMonitorViewModel instances for dependency injection from three providers: the
 * livestream API, the order-product API and the realtime manager. Unlike the broadcast factory, it
 * needs no Application. get() resolves the providers on each call and passes them to newInstance.
 */
package com.peldatix.admin.presentation.live;

import com.peldatix.admin.core.network.RealtimeManager;
import com.peldatix.admin.data.remote.LivestreamApi;
import com.peldatix.admin.data.remote.OrderProductApi;

import dagger.internal.Factory;

import javax.inject.Provider;

public final class LivestreamMonitorViewModel_Factory implements Factory<LivestreamMonitorViewModel> {
  private final Provider<LivestreamApi> livestreamApiProvider;

  private final Provider<OrderProductApi> orderProductApiProvider;

  private final Provider<RealtimeManager> realtimeManagerProvider;

  public LivestreamMonitorViewModel_Factory(Provider<LivestreamApi> livestreamApiProvider,
      Provider<OrderProductApi> orderProductApiProvider,
      Provider<RealtimeManager> realtimeManagerProvider) {
    // Only the references are kept, and no provider is called until get().
    this.livestreamApiProvider = livestreamApiProvider;
    this.orderProductApiProvider = orderProductApiProvider;
    this.realtimeManagerProvider = realtimeManagerProvider;
  }

  @Override
  public LivestreamMonitorViewModel get() {
    // Every call builds a new view model from freshly resolved providers, in the constructor's
    // parameter order.
    return newInstance(livestreamApiProvider.get(), orderProductApiProvider.get(), realtimeManagerProvider.get());
  }

  public static LivestreamMonitorViewModel_Factory create(
      Provider<LivestreamApi> livestreamApiProvider,
      Provider<OrderProductApi> orderProductApiProvider,
      Provider<RealtimeManager> realtimeManagerProvider) {
    return new LivestreamMonitorViewModel_Factory(livestreamApiProvider, orderProductApiProvider, realtimeManagerProvider);
  }

  public static LivestreamMonitorViewModel newInstance(LivestreamApi livestreamApi,
      OrderProductApi orderProductApi, RealtimeManager realtimeManager) {
    // This is the direct construction path for callers that already hold the three dependencies.
    return new LivestreamMonitorViewModel(livestreamApi, orderProductApi, realtimeManager);
  }
}

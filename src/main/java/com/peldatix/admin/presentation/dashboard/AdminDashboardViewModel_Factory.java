/*
 * Builds AdminDashboardViewModel instances from providers of three remote APIs. The constructor
 * and create() only store the providers. get() resolves all three on each call and hands them to
 * newInstance, which calls the view model constructor.
 */
package com.peldatix.admin.presentation.dashboard;

import com.peldatix.admin.data.remote.LivestreamApi;
import com.peldatix.admin.data.remote.OrderProductApi;
import com.peldatix.admin.data.remote.SupportApi;

import dagger.internal.Factory;

import javax.inject.Provider;

public final class AdminDashboardViewModel_Factory implements Factory<AdminDashboardViewModel> {
  private final Provider<OrderProductApi> orderProductApiProvider;

  private final Provider<SupportApi> supportApiProvider;

  private final Provider<LivestreamApi> livestreamApiProvider;

  public AdminDashboardViewModel_Factory(Provider<OrderProductApi> orderProductApiProvider,
      Provider<SupportApi> supportApiProvider, Provider<LivestreamApi> livestreamApiProvider) {
    this.orderProductApiProvider = orderProductApiProvider;
    this.supportApiProvider = supportApiProvider;
    this.livestreamApiProvider = livestreamApiProvider;
  }

  @Override
  public AdminDashboardViewModel get() {
    // Resolution order follows the constructor's parameters: order-product API, support API,
    // livestream API. Each call produces a new view model.
    return newInstance(orderProductApiProvider.get(), supportApiProvider.get(), livestreamApiProvider.get());
  }

  public static AdminDashboardViewModel_Factory create(
      Provider<OrderProductApi> orderProductApiProvider, Provider<SupportApi> supportApiProvider,
      Provider<LivestreamApi> livestreamApiProvider) {
    return new AdminDashboardViewModel_Factory(orderProductApiProvider, supportApiProvider, livestreamApiProvider);
  }

  /**
   * Lets callers that already hold the three APIs construct the view model without going through
   * providers.
   */
  public static AdminDashboardViewModel newInstance(OrderProductApi orderProductApi,
      SupportApi supportApi, LivestreamApi livestreamApi) {
    return new AdminDashboardViewModel(orderProductApi, supportApi, livestreamApi);
  }
}

/*
 * Builds an OrderManagementViewModel for Dagger by pulling an OrderProductApi from the stored
 * provider each time get is called. create wraps a provider in a new factory, and newInstance is
 * the direct constructor call that get delegates to.
 */
package com.peldatix.admin.presentation.orders;

import com.peldatix.admin.data.remote.OrderProductApi;

import dagger.internal.Factory;

import javax.inject.Provider;

public final class OrderManagementViewModel_Factory implements Factory<OrderManagementViewModel> {
  private final Provider<OrderProductApi> orderProductApiProvider;

  public OrderManagementViewModel_Factory(Provider<OrderProductApi> orderProductApiProvider) {
    this.orderProductApiProvider = orderProductApiProvider;
  }

  @Override
  public OrderManagementViewModel get() {
    // Each call asks the provider again, so a new view model is built on every call.
    return newInstance(orderProductApiProvider.get());
  }

  public static OrderManagementViewModel_Factory create(
      Provider<OrderProductApi> orderProductApiProvider) {
    return new OrderManagementViewModel_Factory(orderProductApiProvider);
  }

  public static OrderManagementViewModel newInstance(OrderProductApi orderProductApi) {
    return new OrderManagementViewModel(orderProductApi);
  }
}

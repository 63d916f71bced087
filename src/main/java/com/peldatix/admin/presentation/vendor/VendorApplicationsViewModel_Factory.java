/*
 * Builds VendorApplicationsViewModel instances for the dependency graph by taking an
 * OrderProductApi from its Provider on every get() call and passing it to the constructor through
 * newInstance.
 */
package com.peldatix.admin.presentation.vendor;

import com.peldatix.admin.data.remote.OrderProductApi;

import dagger.internal.Factory;

import javax.inject.Provider;

public final class VendorApplicationsViewModel_Factory implements Factory<VendorApplicationsViewModel> {
  private final Provider<OrderProductApi> orderProductApiProvider;

  public VendorApplicationsViewModel_Factory(Provider<OrderProductApi> orderProductApiProvider) {
    this.orderProductApiProvider = orderProductApiProvider;
  }

  @Override
  public VendorApplicationsViewModel get() {
    // The provider is asked again on each call, so whether view models share one OrderProductApi
    // depends on how that provider is scoped.
    return newInstance(orderProductApiProvider.get());
  }

  public static VendorApplicationsViewModel_Factory create(
      Provider<OrderProductApi> orderProductApiProvider) {
    return new VendorApplicationsViewModel_Factory(orderProductApiProvider);
  }

  public static VendorApplicationsViewModel newInstance(OrderProductApi orderProductApi) {
    return new VendorApplicationsViewModel(orderProductApi);
  }
}

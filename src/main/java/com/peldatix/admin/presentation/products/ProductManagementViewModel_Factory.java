/*
 * Builds a ProductManagementViewModel for Dagger from two providers, one for OrderProductApi and
 * one for SupportApi. get pulls from both and hands the pair to newInstance, while create wraps
 * the providers in a new factory.
 */
package com.peldatix.admin.presentation.products;

import com.peldatix.admin.data.remote.OrderProductApi;
import com.peldatix.admin.data.remote.SupportApi;

import dagger.internal.Factory;

import javax.inject.Provider;

public final class ProductManagementViewModel_Factory implements Factory<ProductManagementViewModel> {
  private final Provider<OrderProductApi> orderProductApiProvider;

  private final Provider<SupportApi> supportApiProvider;

  public ProductManagementViewModel_Factory(Provider<OrderProductApi> orderProductApiProvider,
      Provider<SupportApi> supportApiProvider) {
    this.orderProductApiProvider = orderProductApiProvider;
    this.supportApiProvider = supportApiProvider;
  }

  @Override
  public ProductManagementViewModel get() {
    // Argument order matters: the order product api comes first and the support api second,
    // matching the view model constructor.
    return newInstance(orderProductApiProvider.get(), supportApiProvider.get());
  }

  public static ProductManagementViewModel_Factory create(
      Provider<OrderProductApi> orderProductApiProvider,
      Provider<SupportApi> supportApiProvider) {
    return new ProductManagementViewModel_Factory(orderProductApiProvider, supportApiProvider);
  }

  public static ProductManagementViewModel newInstance(OrderProductApi orderProductApi,
      SupportApi supportApi) {
    return new ProductManagementViewModel(orderProductApi, supportApi);
  }
}

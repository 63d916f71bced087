/*
 * Builds DeliveryManagementViewModel instances for dependency injection. The constructor stores
 * the three providers; each get() call takes one application, API and Gson value from them and
 * passes them to newInstance, which calls the view model constructor.
 */
package com.peldatix.admin.presentation.delivery;

import android.app.Application;

import com.google.gson.Gson;
import com.peldatix.admin.data.remote.OrderProductApi;

import dagger.internal.Factory;

import javax.inject.Provider;

public final class DeliveryManagementViewModel_Factory implements Factory<DeliveryManagementViewModel> {
  private final Provider<Application> applicationProvider;

  private final Provider<OrderProductApi> orderProductApiProvider;

  private final Provider<Gson> gsonProvider;

  public DeliveryManagementViewModel_Factory(Provider<Application> applicationProvider,
      Provider<OrderProductApi> orderProductApiProvider, Provider<Gson> gsonProvider) {
    this.applicationProvider = applicationProvider;
    this.orderProductApiProvider = orderProductApiProvider;
    this.gsonProvider = gsonProvider;
  }

  @Override
  public DeliveryManagementViewModel get() {
    // Every call asks each provider again, in the constructor's parameter order, and builds a new
    // view model, so nothing is cached in this factory.
    return newInstance(applicationProvider.get(), orderProductApiProvider.get(), gsonProvider.get());
  }

  public static DeliveryManagementViewModel_Factory create(
      Provider<Application> applicationProvider, Provider<OrderProductApi> orderProductApiProvider,
      Provider<Gson> gsonProvider) {
    return new DeliveryManagementViewModel_Factory(applicationProvider, orderProductApiProvider, gsonProvider);
  }

  public static DeliveryManagementViewModel newInstance(Application application,
      OrderProductApi orderProductApi, Gson gson) {
    return new DeliveryManagementViewModel(application, orderProductApi, gson);
  }
}

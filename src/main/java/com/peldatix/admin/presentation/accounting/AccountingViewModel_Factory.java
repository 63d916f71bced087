/*
 * Builds AccountingViewModel instances from five dependency providers. The constructor and
 * create() only store the providers. get() resolves each provider once per call and passes the
 * results to newInstance, which calls the view model constructor directly. newInstance can also be
 * called on its own when all five dependencies are already in hand.
 */
package com.peldatix.admin.presentation.accounting;

import android.app.Application;

import com.google.gson.Gson;
import com.peldatix.admin.core.storage.SessionManager;
import com.peldatix.admin.data.remote.OrderProductApi;
import com.peldatix.admin.data.remote.SupportApi;

import dagger.internal.Factory;

import javax.inject.Provider;

public final class AccountingViewModel_Factory implements Factory<AccountingViewModel> {
  /**
   * Providers are kept rather than their values, so no dependency is resolved until a view model
   * is requested, and each request resolves them again.
   */
  private final Provider<Application> applicationProvider;

  private final Provider<OrderProductApi> orderProductApiProvider;

  private final Provider<SupportApi> supportApiProvider;

  private final Provider<SessionManager> sessionManagerProvider;

  private final Provider<Gson> gsonProvider;

  public AccountingViewModel_Factory(Provider<Application> applicationProvider,
      Provider<OrderProductApi> orderProductApiProvider, Provider<SupportApi> supportApiProvider,
      Provider<SessionManager> sessionManagerProvider, Provider<Gson> gsonProvider) {
    this.applicationProvider = applicationProvider;
    this.orderProductApiProvider = orderProductApiProvider;
    this.supportApiProvider = supportApiProvider;
    this.sessionManagerProvider = sessionManagerProvider;
    this.gsonProvider = gsonProvider;
  }

  @Override
  public AccountingViewModel get() {
    // Arguments follow the constructor's parameter order: application, order-product API, support
    // API, session manager, Gson. Every call yields a new view model.
    return newInstance(applicationProvider.get(), orderProductApiProvider.get(), supportApiProvider.get(), sessionManagerProvider.get(), gsonProvider.get());
  }

  public static AccountingViewModel_Factory create(Provider<Application> applicationProvider,
      Provider<OrderProductApi> orderProductApiProvider, Provider<SupportApi> supportApiProvider,
      Provider<SessionManager> sessionManagerProvider, Provider<Gson> gsonProvider) {
    return new AccountingViewModel_Factory(applicationProvider, orderProductApiProvider, supportApiProvider, sessionManagerProvider, gsonProvider);
  }

  public static AccountingViewModel newInstance(Application application,
      OrderProductApi orderProductApi, SupportApi supportApi, SessionManager sessionManager,
      Gson gson) {
    return new AccountingViewModel(application, orderProductApi, supportApi, sessionManager, gson);
  }
}

/*
 * Builds a StaffDirectoryViewModel for Dagger from four providers: the Application, a SupportApi,
 * a WebSocketManager and a SessionManager. The constructor just keeps the providers. Every get
 * call reads each one and passes the values to newInstance, which calls the view model
 * constructor. create is a static wrapper around the constructor.
 */
package com.peldatix.admin.presentation.staff;

import android.app.Application;

import com.peldatix.admin.core.network.WebSocketManager;
import com.peldatix.admin.core.storage.SessionManager;
import com.peldatix.admin.data.remote.SupportApi;

import dagger.internal.Factory;

import javax.inject.Provider;

public final class StaffDirectoryViewModel_Factory implements Factory<StaffDirectoryViewModel> {
  private final Provider<Application> applicationProvider;

  private final Provider<SupportApi> supportApiProvider;

  private final Provider<WebSocketManager> webSocketManagerProvider;

  private final Provider<SessionManager> sessionManagerProvider;

  /**
   * create forwards to this constructor positionally, so the two parameter lists must keep the
   * same order.
   */
  public StaffDirectoryViewModel_Factory(Provider<Application> applicationProvider,
      Provider<SupportApi> supportApiProvider,
      Provider<WebSocketManager> webSocketManagerProvider,
      Provider<SessionManager> sessionManagerProvider) {
    this.applicationProvider = applicationProvider;
    this.supportApiProvider = supportApiProvider;
    this.webSocketManagerProvider = webSocketManagerProvider;
    this.sessionManagerProvider = sessionManagerProvider;
  }

  @Override
  public StaffDirectoryViewModel get() {
    // Values go in the order application, support api, web socket manager, session manager,
    // matching newInstance and the view model constructor.
    return newInstance(applicationProvider.get(), supportApiProvider.get(), webSocketManagerProvider.get(), sessionManagerProvider.get());
  }

  public static StaffDirectoryViewModel_Factory create(
      Provider<Application> applicationProvider, Provider<SupportApi> supportApiProvider,
      Provider<WebSocketManager> webSocketManagerProvider,
      Provider<SessionManager> sessionManagerProvider) {
    return new StaffDirectoryViewModel_Factory(applicationProvider, supportApiProvider, webSocketManagerProvider, sessionManagerProvider);
  }

  public static StaffDirectoryViewModel newInstance(Application application,
      SupportApi supportApi, WebSocketManager webSocketManager, SessionManager sessionManager) {
    return new StaffDirectoryViewModel(application, supportApi, webSocketManager, sessionManager);
  }
}

/*
 * Builds SupportInboxViewModel objects for Dagger. The constructor stores five providers without
 * resolving them. Each get() call then pulls one value from every provider and hands them to
 * newInstance, which is the only place the view model constructor is called. create() wraps a set
 * of providers into a factory. newInstance also lets callers build the view model from
 * dependencies they have already resolved.
 */
package com.peldatix.admin.presentation.support;

import android.content.Context;

import com.peldatix.admin.core.network.WebSocketManager;
import com.peldatix.admin.core.notification.NotificationHelper;
import com.peldatix.admin.core.storage.SessionManager;
import com.peldatix.admin.data.remote.SupportApi;

import dagger.internal.Factory;

import javax.inject.Provider;

public final class SupportInboxViewModel_Factory implements Factory<SupportInboxViewModel> {
  /**
   * The fields hold Provider objects rather than the dependencies themselves, so lookup waits
   * until get() runs. Whether repeated calls share one object depends on each provider's own
   * scope.
   */
  private final Provider<SupportApi> supportApiProvider;

  private final Provider<WebSocketManager> webSocketManagerProvider;

  private final Provider<SessionManager> sessionManagerProvider;

  private final Provider<NotificationHelper> notificationHelperProvider;

  private final Provider<Context> contextProvider;

  public SupportInboxViewModel_Factory(Provider<SupportApi> supportApiProvider,
      Provider<WebSocketManager> webSocketManagerProvider,
      Provider<SessionManager> sessionManagerProvider,
      Provider<NotificationHelper> notificationHelperProvider,
      Provider<Context> contextProvider) {
    this.supportApiProvider = supportApiProvider;
    this.webSocketManagerProvider = webSocketManagerProvider;
    this.sessionManagerProvider = sessionManagerProvider;
    this.notificationHelperProvider = notificationHelperProvider;
    this.contextProvider = contextProvider;
  }

  /**
   * Resolves the providers in constructor-parameter order on every call and returns a new view
   * model each time. If any provider throws, the exception propagates before the view model
   * exists.
   */
  @Override
  public SupportInboxViewModel get() {
    return newInstance(supportApiProvider.get(), webSocketManagerProvider.get(), sessionManagerProvider.get(), notificationHelperProvider.get(), contextProvider.get());
  }

  public static SupportInboxViewModel_Factory create(Provider<SupportApi> supportApiProvider,
      Provider<WebSocketManager> webSocketManagerProvider,
      Provider<SessionManager> sessionManagerProvider,
      Provider<NotificationHelper> notificationHelperProvider,
      Provider<Context> contextProvider) {
    return new SupportInboxViewModel_Factory(supportApiProvider, webSocketManagerProvider, sessionManagerProvider, notificationHelperProvider, contextProvider);
  }

  public static SupportInboxViewModel newInstance(SupportApi supportApi,
      WebSocketManager webSocketManager, SessionManager sessionManager,
      NotificationHelper notificationHelper, Context context) {
    return new SupportInboxViewModel(supportApi, webSocketManager, sessionManager, notificationHelper, context);
  }
}

/*
 * Fills three fields on a SupportCallService that already exists: the web-socket manager, the
 * session manager and the notification helper. injectMembers resolves each provider and assigns
 * the values in a fixed order. The static inject methods perform the same assignments with values
 * supplied directly. The target fields must be visible from this package, because they are written
 * straight from here rather than through setters.
 */
package com.peldatix.admin.core.notification;

import com.peldatix.admin.core.network.WebSocketManager;
import com.peldatix.admin.core.storage.SessionManager;

import dagger.MembersInjector;

import javax.inject.Provider;

public final class SupportCallService_MembersInjector implements MembersInjector<SupportCallService> {
  private final Provider<WebSocketManager> webSocketManagerProvider;

  private final Provider<SessionManager> sessionManagerProvider;

  private final Provider<NotificationHelper> notificationHelperProvider;

  public SupportCallService_MembersInjector(
      Provider<WebSocketManager> webSocketManagerProvider,
      Provider<SessionManager> sessionManagerProvider,
      Provider<NotificationHelper> notificationHelperProvider) {
    this.webSocketManagerProvider = webSocketManagerProvider;
    this.sessionManagerProvider = sessionManagerProvider;
    this.notificationHelperProvider = notificationHelperProvider;
  }

  public static MembersInjector<SupportCallService> create(
      Provider<WebSocketManager> webSocketManagerProvider,
      Provider<SessionManager> sessionManagerProvider,
      Provider<NotificationHelper> notificationHelperProvider) {
    return new SupportCallService_MembersInjector(webSocketManagerProvider, sessionManagerProvider, notificationHelperProvider);
  }

  /**
   * This must run before the service reads any of these fields, because until then they hold
   * Java's default null.
   */
  @Override
  public void injectMembers(SupportCallService instance) {
    // Each provider is queried on every injectMembers call, so injecting the same instance twice
    // can hand over new objects when the providers are unscoped.
    injectWebSocketManager(instance, webSocketManagerProvider.get());
    injectSessionManager(instance, sessionManagerProvider.get());
    injectNotificationHelper(instance, notificationHelperProvider.get());
  }

  /**
   * The field is written without a null check, so a null argument is stored as is.
   */
  public static void injectWebSocketManager(SupportCallService instance,
      WebSocketManager webSocketManager) {
    instance.webSocketManager = webSocketManager;
  }

  public static void injectSessionManager(SupportCallService instance,
      SessionManager sessionManager) {
    instance.sessionManager = sessionManager;
  }

  public static void injectNotificationHelper(SupportCallService instance,
      NotificationHelper notificationHelper) {
    instance.notificationHelper = notificationHelper;
  }
}

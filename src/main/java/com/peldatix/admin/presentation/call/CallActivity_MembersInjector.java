/*
 * Fills the three dependency fields of a CallActivity. injectMembers resolves each provider and
 * assigns the result through the matching static setter. The static setters can also set one field
 * directly, without providers. The fields get values only when one of these methods runs.
 */
package com.peldatix.admin.presentation.call;

import com.peldatix.admin.core.network.WebSocketManager;
import com.peldatix.admin.core.notification.NotificationHelper;
import com.peldatix.admin.core.storage.SessionManager;

import dagger.MembersInjector;

import javax.inject.Provider;

public final class CallActivity_MembersInjector implements MembersInjector<CallActivity> {
  private final Provider<WebSocketManager> webSocketManagerProvider;

  private final Provider<NotificationHelper> notificationHelperProvider;

  private final Provider<SessionManager> sessionManagerProvider;

  public CallActivity_MembersInjector(Provider<WebSocketManager> webSocketManagerProvider,
      Provider<NotificationHelper> notificationHelperProvider,
      Provider<SessionManager> sessionManagerProvider) {
    this.webSocketManagerProvider = webSocketManagerProvider;
    this.notificationHelperProvider = notificationHelperProvider;
    this.sessionManagerProvider = sessionManagerProvider;
  }

  public static MembersInjector<CallActivity> create(
      Provider<WebSocketManager> webSocketManagerProvider,
      Provider<NotificationHelper> notificationHelperProvider,
      Provider<SessionManager> sessionManagerProvider) {
    return new CallActivity_MembersInjector(webSocketManagerProvider, notificationHelperProvider, sessionManagerProvider);
  }

  @Override
  public void injectMembers(CallActivity instance) {
    // Fields are set in a fixed order: web socket manager, notification helper, session manager.
    // Each provider is resolved just before its own field is assigned, so if a provider throws,
    // the fields after it stay unset.
    injectWebSocketManager(instance, webSocketManagerProvider.get());
    injectNotificationHelper(instance, notificationHelperProvider.get());
    injectSessionManager(instance, sessionManagerProvider.get());
  }

  public static void injectWebSocketManager(CallActivity instance,
      WebSocketManager webSocketManager) {
    // Assigning directly from this class means the field in CallActivity cannot be private.
    instance.webSocketManager = webSocketManager;
  }

  public static void injectNotificationHelper(CallActivity instance,
      NotificationHelper notificationHelper) {
    instance.notificationHelper = notificationHelper;
  }

  public static void injectSessionManager(CallActivity instance,
      SessionManager sessionManager) {
    instance.sessionManager = sessionManager;
  }
}

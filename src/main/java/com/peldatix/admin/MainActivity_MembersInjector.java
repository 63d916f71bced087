/*
 * Fills four fields on a MainActivity: a session manager, a WebSocket manager, a realtime manager
 * and a notification helper. A provider for each is held from construction onward. injectMembers
 * takes one instance from each provider and passes it to the matching static setter. Each setter
 * writes the activity's field directly, so those fields must stay visible within this package.
 */
package com.peldatix.admin;

import com.peldatix.admin.core.network.RealtimeManager;
import com.peldatix.admin.core.network.WebSocketManager;
import com.peldatix.admin.core.notification.NotificationHelper;
import com.peldatix.admin.core.storage.SessionManager;

import dagger.MembersInjector;

import javax.inject.Provider;

@SuppressWarnings({
    "unchecked",
    "rawtypes"
})
public final class MainActivity_MembersInjector implements MembersInjector<MainActivity> {
  // No instance is fetched until injectMembers runs, and whether repeated get calls share one
  // object depends on how each binding is scoped.
  private final Provider<SessionManager> sessionManagerProvider;

  private final Provider<WebSocketManager> webSocketManagerProvider;

  private final Provider<RealtimeManager> realtimeManagerProvider;

  private final Provider<NotificationHelper> notificationHelperProvider;

  public MainActivity_MembersInjector(Provider<SessionManager> sessionManagerProvider,
      Provider<WebSocketManager> webSocketManagerProvider,
      Provider<RealtimeManager> realtimeManagerProvider,
      Provider<NotificationHelper> notificationHelperProvider) {
    this.sessionManagerProvider = sessionManagerProvider;
    this.webSocketManagerProvider = webSocketManagerProvider;
    this.realtimeManagerProvider = realtimeManagerProvider;
    this.notificationHelperProvider = notificationHelperProvider;
  }

  // Factory equivalent to the constructor; it takes the providers in the same order.
  public static MembersInjector<MainActivity> create(
      Provider<SessionManager> sessionManagerProvider,
      Provider<WebSocketManager> webSocketManagerProvider,
      Provider<RealtimeManager> realtimeManagerProvider,
      Provider<NotificationHelper> notificationHelperProvider) {
    return new MainActivity_MembersInjector(sessionManagerProvider, webSocketManagerProvider, realtimeManagerProvider, notificationHelperProvider);
  }

  @Override
  public void injectMembers(MainActivity instance) {
    // The fields are filled in this order, and each call to injectMembers fetches fresh values
    // from all four providers.
    injectSessionManager(instance, sessionManagerProvider.get());
    injectWebSocketManager(instance, webSocketManagerProvider.get());
    injectRealtimeManager(instance, realtimeManagerProvider.get());
    injectNotificationHelper(instance, notificationHelperProvider.get());
  }

  // The setters are static, so callers can set a single field with an instance they already hold,
  // without going through a provider.
  public static void injectSessionManager(MainActivity instance, SessionManager sessionManager) {
    instance.sessionManager = sessionManager;
  }

  public static void injectWebSocketManager(MainActivity instance,
      WebSocketManager webSocketManager) {
    instance.webSocketManager = webSocketManager;
  }

  public static void injectRealtimeManager(MainActivity instance, RealtimeManager realtimeManager) {
    instance.realtimeManager = realtimeManager;
  }

  public static void injectNotificationHelper(MainActivity instance,
      NotificationHelper notificationHelper) {
    instance.notificationHelper = notificationHelper;
  }
}

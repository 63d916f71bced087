/*
 * Sets the session-manager field on a BootReceiver that already exists. injectMembers fetches one
 * SessionManager from its provider and hands it to the static setter, which writes the field
 * directly.
 */
package com.peldatix.admin.core.receiver;

import com.peldatix.admin.core.storage.SessionManager;

import dagger.MembersInjector;

import javax.inject.Provider;

public final class BootReceiver_MembersInjector implements MembersInjector<BootReceiver> {
  private final Provider<SessionManager> sessionManagerProvider;

  public BootReceiver_MembersInjector(Provider<SessionManager> sessionManagerProvider) {
    this.sessionManagerProvider = sessionManagerProvider;
  }

  public static MembersInjector<BootReceiver> create(
      Provider<SessionManager> sessionManagerProvider) {
    return new BootReceiver_MembersInjector(sessionManagerProvider);
  }

  @Override
  public void injectMembers(BootReceiver instance) {
    // The provider is queried on each call, so separate injections may receive different
    // SessionManager objects unless the provider is scoped.
    injectSessionManager(instance, sessionManagerProvider.get());
  }

  public static void injectSessionManager(BootReceiver instance,
      SessionManager sessionManager) {
    instance.sessionManager = sessionManager;
  }
}

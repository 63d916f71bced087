/*
 * Injects SupportCallService from its service component when the service is created. onCreate
 * calls inject before super.onCreate. inject reaches the component through a component manager
 * built lazily under a lock, casts it to the service's injector and runs it once.
 */
package com.peldatix.admin.core.notification;

import android.app.Service;
import androidx.annotation.CallSuper;
import dagger.hilt.android.internal.managers.ServiceComponentManager;
import dagger.hilt.internal.GeneratedComponentManagerHolder;
import dagger.hilt.internal.UnsafeCasts;

/** SupportCallService's Hilt base, written by hand in the shape Hilt generates (this build runs no Hilt processor). */
public abstract class Hilt_SupportCallService extends Service implements GeneratedComponentManagerHolder {
  private volatile ServiceComponentManager componentManager;
  private final Object componentManagerLock = new Object();
  private boolean injected = false;

  @CallSuper
  @Override
  public void onCreate() {
    inject();
    super.onCreate();
  }

  @Override
  public final Object generatedComponent() {
    return componentManager().generatedComponent();
  }

  protected ServiceComponentManager createComponentManager() {
    return new ServiceComponentManager(this);
  }

  @Override
  public final ServiceComponentManager componentManager() {
    if (componentManager == null) {
      // Double-checked locking on the volatile field, so concurrent callers share one component
      // manager.
      synchronized (componentManagerLock) {
        if (componentManager == null) {
          componentManager = createComponentManager();
        }
      }
    }
    return componentManager;
  }

  protected void inject() {
    // Later calls are no-ops, so the service is never injected twice.
    if (!injected) {
      injected = true;
      ((SupportCallService_GeneratedInjector) generatedComponent()).injectSupportCallService(UnsafeCasts.<SupportCallService>unsafeCast(this));
    }
  }
}

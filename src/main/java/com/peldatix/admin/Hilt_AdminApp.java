/*
 * Builds the app's singleton Dagger component and injects the application into it before
 * Application.onCreate runs. The component manager holds a supplier that builds the component;
 * componentManager and generatedComponent both return that one manager's component, which
 * hiltInternalInject casts to the injector to inject the app once.
 */
package com.peldatix.admin;

import android.app.Application;
import androidx.annotation.CallSuper;
import dagger.hilt.android.internal.managers.ApplicationComponentManager;
import dagger.hilt.android.internal.managers.ComponentSupplier;
import dagger.hilt.android.internal.modules.ApplicationContextModule;
import dagger.hilt.internal.GeneratedComponentManagerHolder;
import dagger.hilt.internal.UnsafeCasts;

/**
 * Written by hand in the shape the Hilt processor generates (this build runs no Hilt processor).
 * Compiled in javac pass 2, with the Dagger component it builds.
 */
public abstract class Hilt_AdminApp extends Application implements GeneratedComponentManagerHolder {
  private boolean injected = false;

  /**
   * The manager calls this supplier to build the component; Hilt_AdminApp.this gives the context
   * module the application itself.
   */
  private final ApplicationComponentManager componentManager = new ApplicationComponentManager(new ComponentSupplier() {
    @Override
    public Object get() {
      return DaggerAdminApp_HiltComponents_SingletonC.builder()
          .applicationContextModule(new ApplicationContextModule(Hilt_AdminApp.this))
          .build();
    }
  });

  @Override
  public final ApplicationComponentManager componentManager() {
    return componentManager;
  }

  @Override
  public final Object generatedComponent() {
    return componentManager().generatedComponent();
  }

  @CallSuper
  @Override
  public void onCreate() {
    // Injection comes before super.onCreate, so injected fields are already set for any code that
    // runs after the super call.
    hiltInternalInject();
    super.onCreate();
  }

  protected void hiltInternalInject() {
    // The flag makes repeated calls no-ops, so fields are never injected twice.
    if (!injected) {
      injected = true;
      ((AdminApp_GeneratedInjector) generatedComponent()).injectAdminApp(UnsafeCasts.<AdminApp>unsafeCast(this));
    }
  }
}

/*
 * Supplies KeyModule's class-name key as a Factory<String>, where get() and the static provide()
 * both return KeyModule.provide() after a null check.
 */
package com.peldatix.admin.presentation.webconsole;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

public final class WebConsoleViewModel_HiltModules_KeyModule_ProvideFactory implements Factory<String> {
  @Override
  public String get() {
    return provide();
  }

  public static WebConsoleViewModel_HiltModules_KeyModule_ProvideFactory create() {
    return InstanceHolder.INSTANCE;
  }

  public static String provide() {
    // checkNotNullFromProvides throws if KeyModule.provide() returns null, rather than passing
    // null on into the key set.
    return Preconditions.checkNotNullFromProvides(WebConsoleViewModel_HiltModules.KeyModule.provide());
  }

  private static final class InstanceHolder {
    private static final WebConsoleViewModel_HiltModules_KeyModule_ProvideFactory INSTANCE = new WebConsoleViewModel_HiltModules_KeyModule_ProvideFactory();
  }
}

/*
 * Supplies the AccountingViewModel key string by delegating to KeyModule.provide and rejecting a
 * null result. The factory holds no state, so create() returns one shared instance.
 */
package com.peldatix.admin.presentation.accounting;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

public final class AccountingViewModel_HiltModules_KeyModule_ProvideFactory implements Factory<String> {
  @Override
  public String get() {
    return provide();
  }

  public static AccountingViewModel_HiltModules_KeyModule_ProvideFactory create() {
    return InstanceHolder.INSTANCE;
  }

  public static String provide() {
    // checkNotNullFromProvides throws NullPointerException if provide returns null.
    return Preconditions.checkNotNullFromProvides(AccountingViewModel_HiltModules.KeyModule.provide());
  }

  /**
   * The holder class is initialized only when create() first reads it, so the shared instance is
   * built once, on demand.
   */
  private static final class InstanceHolder {
    private static final AccountingViewModel_HiltModules_KeyModule_ProvideFactory INSTANCE = new AccountingViewModel_HiltModules_KeyModule_ProvideFactory();
  }
}

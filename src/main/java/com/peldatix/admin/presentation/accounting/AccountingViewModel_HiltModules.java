/*
 * Registers AccountingViewModel with Hilt's view model lookup under its fully qualified class
 * name, using a map entry and a matching key-set entry.
 */
package com.peldatix.admin.presentation.accounting;

import androidx.lifecycle.ViewModel;

import dagger.Binds;
import dagger.Provides;
import dagger.multibindings.IntoMap;
import dagger.multibindings.IntoSet;
import dagger.multibindings.StringKey;

public final class AccountingViewModel_HiltModules {
  private AccountingViewModel_HiltModules() {
  }

  @dagger.Module
  public abstract static class BindsModule {
    private BindsModule() {
    }

    /**
     * Adds the view model to Hilt's string-keyed view model map. This key must stay identical to
     * the string returned by KeyModule.provide.
     */
    @Binds
    @IntoMap
    @dagger.hilt.android.internal.lifecycle.HiltViewModelMap
    @StringKey("com.peldatix.admin.presentation.accounting.AccountingViewModel")
    public abstract ViewModel binds(AccountingViewModel vm);
  }

  @dagger.Module
  public static final class KeyModule {
    private KeyModule() {
    }

    /**
     * Adds the same class name to Hilt's view model key set, which pairs with the map entry in
     * BindsModule.
     */
    @Provides
    @IntoSet
    @dagger.hilt.android.internal.lifecycle.HiltViewModelMap.KeySet
    public static String provide() {
      return "com.peldatix.admin.presentation.accounting.AccountingViewModel";
    }
  }
}

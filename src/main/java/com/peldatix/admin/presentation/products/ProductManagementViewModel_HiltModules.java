/*
 * Enters ProductManagementViewModel into Hilt's view model machinery. BindsModule binds it into
 * the ViewModel map under its qualified class name, and KeyModule adds that name to the key set,
 * so renaming the class means changing both literals together.
 */
package com.peldatix.admin.presentation.products;

import androidx.lifecycle.ViewModel;

import dagger.Binds;
import dagger.Provides;
import dagger.multibindings.IntoMap;
import dagger.multibindings.IntoSet;
import dagger.multibindings.StringKey;

public final class ProductManagementViewModel_HiltModules {
  private ProductManagementViewModel_HiltModules() {
  }

  @dagger.Module
  public abstract static class BindsModule {
    private BindsModule() {
    }

    @Binds
    @IntoMap
    @dagger.hilt.android.internal.lifecycle.HiltViewModelMap
    @StringKey("com.peldatix.admin.presentation.products.ProductManagementViewModel")
    public abstract ViewModel binds(ProductManagementViewModel vm);
  }

  @dagger.Module
  public static final class KeyModule {
    private KeyModule() {
    }

    @Provides
    @IntoSet
    @dagger.hilt.android.internal.lifecycle.HiltViewModelMap.KeySet
    public static String provide() {
      // Has to equal the StringKey on binds.
      return "com.peldatix.admin.presentation.products.ProductManagementViewModel";
    }
  }
}

/*
 * Builds a PhotosphereScannerViewModel for Dagger from the Application held by the stored
 * provider. get reads the provider and passes the result to newInstance, and create is the static
 * way to wrap a provider in a new factory.
 */
package com.peldatix.admin.presentation.photosphere;

import android.app.Application;

import dagger.internal.Factory;

import javax.inject.Provider;

public final class PhotosphereScannerViewModel_Factory implements Factory<PhotosphereScannerViewModel> {
  private final Provider<Application> applicationProvider;

  public PhotosphereScannerViewModel_Factory(Provider<Application> applicationProvider) {
    this.applicationProvider = applicationProvider;
  }

  @Override
  public PhotosphereScannerViewModel get() {
    return newInstance(applicationProvider.get());
  }

  public static PhotosphereScannerViewModel_Factory create(
      Provider<Application> applicationProvider) {
    return new PhotosphereScannerViewModel_Factory(applicationProvider);
  }

  public static PhotosphereScannerViewModel newInstance(Application application) {
    return new PhotosphereScannerViewModel(application);
  }
}

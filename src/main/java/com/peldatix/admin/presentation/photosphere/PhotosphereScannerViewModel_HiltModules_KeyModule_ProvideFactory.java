/*
 * Hands Dagger the PhotosphereScannerViewModel key string. create returns one holder-held
 * instance, and get defers to provide, which reads KeyModule.provide and throws if the value is
 * null.
 */
package com.peldatix.admin.presentation.photosphere;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

public final class PhotosphereScannerViewModel_HiltModules_KeyModule_ProvideFactory implements Factory<String> {
  @Override
  public String get() {
    return provide();
  }

  public static PhotosphereScannerViewModel_HiltModules_KeyModule_ProvideFactory create() {
    return InstanceHolder.INSTANCE;
  }

  public static String provide() {
    return Preconditions.checkNotNullFromProvides(PhotosphereScannerViewModel_HiltModules.KeyModule.provide());
  }

  private static final class InstanceHolder {
    /**
     * Built when InstanceHolder is first touched, which happens on the first create call.
     */
    private static final PhotosphereScannerViewModel_HiltModules_KeyModule_ProvideFactory INSTANCE = new PhotosphereScannerViewModel_HiltModules_KeyModule_ProvideFactory();
  }
}

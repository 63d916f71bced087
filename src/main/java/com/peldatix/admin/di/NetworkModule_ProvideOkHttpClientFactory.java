/*
 * Builds the OkHttpClient for Dagger. get() draws an HttpLoggingInterceptor and a SessionManager
 * from their providers and passes both to NetworkModule's provideOkHttpClient, then checks the
 * result for null before returning it. How the interceptor and session manager are wired into the
 * client is decided inside NetworkModule. Every get() call repeats the module call, so sharing one
 * client depends on scoping in the component.
 */
package com.peldatix.admin.di;

import com.peldatix.admin.core.storage.SessionManager;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

import javax.inject.Provider;

import okhttp3.OkHttpClient;
import okhttp3.logging.HttpLoggingInterceptor;

public final class NetworkModule_ProvideOkHttpClientFactory implements Factory<OkHttpClient> {
  private final Provider<HttpLoggingInterceptor> loggingInterceptorProvider;

  private final Provider<SessionManager> sessionManagerProvider;

  public NetworkModule_ProvideOkHttpClientFactory(
      Provider<HttpLoggingInterceptor> loggingInterceptorProvider,
      Provider<SessionManager> sessionManagerProvider) {
    this.loggingInterceptorProvider = loggingInterceptorProvider;
    this.sessionManagerProvider = sessionManagerProvider;
  }

  @Override
  public OkHttpClient get() {
    // The interceptor is resolved before the session manager, matching the parameter order of the
    // module method.
    return provideOkHttpClient(loggingInterceptorProvider.get(), sessionManagerProvider.get());
  }

  public static NetworkModule_ProvideOkHttpClientFactory create(
      Provider<HttpLoggingInterceptor> loggingInterceptorProvider,
      Provider<SessionManager> sessionManagerProvider) {
    return new NetworkModule_ProvideOkHttpClientFactory(loggingInterceptorProvider, sessionManagerProvider);
  }

  public static OkHttpClient provideOkHttpClient(HttpLoggingInterceptor loggingInterceptor,
      SessionManager sessionManager) {
    // A null client from the module makes Dagger's provides check throw a NullPointerException.
    return Preconditions.checkNotNullFromProvides(NetworkModule.INSTANCE.provideOkHttpClient(loggingInterceptor, sessionManager));
  }
}

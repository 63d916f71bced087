/*
 * Supplies the SupportApi by passing a Retrofit from its provider to NetworkModule's
 * provideSupportApi. A null return fails with an exception. Each get() repeats the module call,
 * because nothing is cached here.
 */
package com.peldatix.admin.di;

import com.peldatix.admin.data.remote.SupportApi;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

import javax.inject.Provider;

import retrofit2.Retrofit;

public final class NetworkModule_ProvideSupportApiFactory implements Factory<SupportApi> {
  private final Provider<Retrofit> retrofitProvider;

  public NetworkModule_ProvideSupportApiFactory(Provider<Retrofit> retrofitProvider) {
    this.retrofitProvider = retrofitProvider;
  }

  @Override
  public SupportApi get() {
    return provideSupportApi(retrofitProvider.get());
  }

  /**
   * Returns a new factory on each call, holding only the given Retrofit provider.
   */
  public static NetworkModule_ProvideSupportApiFactory create(Provider<Retrofit> retrofitProvider) {
    return new NetworkModule_ProvideSupportApiFactory(retrofitProvider);
  }

  public static SupportApi provideSupportApi(Retrofit retrofit) {
    return Preconditions.checkNotNullFromProvides(NetworkModule.INSTANCE.provideSupportApi(retrofit));
  }
}

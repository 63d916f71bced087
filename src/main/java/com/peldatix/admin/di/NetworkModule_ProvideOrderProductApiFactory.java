/*
 * Supplies the OrderProductApi. get() fetches a Retrofit and hands it to NetworkModule's
 * provideOrderProductApi, then rejects a null result through Dagger's not-null check. Nothing is
 * cached here, so each get() asks the module again.
 */
package com.peldatix.admin.di;

import com.peldatix.admin.data.remote.OrderProductApi;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

import javax.inject.Provider;

import retrofit2.Retrofit;

public final class NetworkModule_ProvideOrderProductApiFactory implements Factory<OrderProductApi> {
  private final Provider<Retrofit> retrofitProvider;

  public NetworkModule_ProvideOrderProductApiFactory(Provider<Retrofit> retrofitProvider) {
    this.retrofitProvider = retrofitProvider;
  }

  @Override
  public OrderProductApi get() {
    return provideOrderProductApi(retrofitProvider.get());
  }

  public static NetworkModule_ProvideOrderProductApiFactory create(
      Provider<Retrofit> retrofitProvider) {
    return new NetworkModule_ProvideOrderProductApiFactory(retrofitProvider);
  }

  /**
   * This static form makes the same module call with a Retrofit supplied directly and still
   * applies the null check.
   */
  public static OrderProductApi provideOrderProductApi(Retrofit retrofit) {
    return Preconditions.checkNotNullFromProvides(NetworkModule.INSTANCE.provideOrderProductApi(retrofit));
  }
}

/*
 * Supplies the LivestreamApi by fetching a Retrofit from its provider and passing it to
 * NetworkModule's provideLivestreamApi. The static method can also be called with a Retrofit that
 * is already built. The result goes through Dagger's not-null check, so a null from the module
 * raises an exception instead of being injected.
 */
package com.peldatix.admin.di;

import com.peldatix.admin.data.remote.LivestreamApi;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

import javax.inject.Provider;

import retrofit2.Retrofit;

public final class NetworkModule_ProvideLivestreamApiFactory implements Factory<LivestreamApi> {
  private final Provider<Retrofit> retrofitProvider;

  public NetworkModule_ProvideLivestreamApiFactory(Provider<Retrofit> retrofitProvider) {
    this.retrofitProvider = retrofitProvider;
  }

  @Override
  public LivestreamApi get() {
    return provideLivestreamApi(retrofitProvider.get());
  }

  public static NetworkModule_ProvideLivestreamApiFactory create(
      Provider<Retrofit> retrofitProvider) {
    return new NetworkModule_ProvideLivestreamApiFactory(retrofitProvider);
  }

  public static LivestreamApi provideLivestreamApi(Retrofit retrofit) {
    // NetworkModule is reached through INSTANCE, a single shared module object, so no module
    // instance is passed in.
    return Preconditions.checkNotNullFromProvides(NetworkModule.INSTANCE.provideLivestreamApi(retrofit));
  }
}

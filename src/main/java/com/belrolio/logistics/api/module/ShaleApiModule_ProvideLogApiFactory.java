/*
 * Builds the LogApiService on demand. Each get() pulls a Retrofit from the provider, passes it to
 * provideLogApi and rejects a null result. create() is a static equivalent of the constructor that
 * returns the Factory type.
 */
package com.belrolio.logistics.api.module;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

import javax.inject.Provider;

import com.belrolio.logistics.api.serviceinterface.LogApiService;

import retrofit2.Retrofit;

public final class ShaleApiModule_ProvideLogApiFactory implements Factory<LogApiService> {
  private final ShaleApiModule module;

  private final Provider<Retrofit> retrofitProvider;

  public ShaleApiModule_ProvideLogApiFactory(
      ShaleApiModule module, Provider<Retrofit> retrofitProvider) {
    assert module != null;
    this.module = module;
    assert retrofitProvider != null;
    this.retrofitProvider = retrofitProvider;
  }

  @Override
  public LogApiService get() {
    // checkNotNull throws a NullPointerException carrying this message when provideLogApi yields
    // null, and otherwise returns the service unchanged.
    return Preconditions.checkNotNull(
        module.provideLogApi(retrofitProvider.get()),
        "Cannot return null from a non-@Nullable @Provides method");
  }

  public static Factory<LogApiService> create(
      ShaleApiModule module, Provider<Retrofit> retrofitProvider) {
    return new ShaleApiModule_ProvideLogApiFactory(module, retrofitProvider);
  }
}

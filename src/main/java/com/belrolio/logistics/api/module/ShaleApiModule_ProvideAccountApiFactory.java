/*
 * Supplies an AccountApiService by passing the Retrofit from its provider into
 * ShaleApiModule.provideAccountApi on each get().
 */
package com.belrolio.logistics.api.module;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

import javax.inject.Provider;

import com.belrolio.logistics.api.serviceinterface.AccountApiService;

import retrofit2.Retrofit;

public final class ShaleApiModule_ProvideAccountApiFactory implements Factory<AccountApiService> {
  private final ShaleApiModule module;

  private final Provider<Retrofit> retrofitProvider;

  public ShaleApiModule_ProvideAccountApiFactory(
      ShaleApiModule module, Provider<Retrofit> retrofitProvider) {
    assert module != null;
    this.module = module;
    assert retrofitProvider != null;
    this.retrofitProvider = retrofitProvider;
  }

  /**
   * No caching here: every get() reads the Retrofit provider again and asks the module for a new
   * service, and checkNotNull turns a null result into a NullPointerException.
   */
  @Override
  public AccountApiService get() {    return Preconditions.checkNotNull(
        module.provideAccountApi(retrofitProvider.get()),
        "Cannot return null from a non-@Nullable @Provides method");
  }

  public static Factory<AccountApiService> create(
      ShaleApiModule module, Provider<Retrofit> retrofitProvider) {
    return new ShaleApiModule_ProvideAccountApiFactory(module, retrofitProvider);
  }
}

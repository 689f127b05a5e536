/*
 * Supplies the ConstantsApiService by passing a Retrofit instance to the module's
 * provideConstantApi method. The factory keeps no built service, so each get() fetches Retrofit
 * again and asks the module again. create() returns the same object as the constructor.
 */
package com.belrolio.logistics.api.module;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

import javax.inject.Provider;

import com.belrolio.logistics.api.serviceinterface.ConstantsApiService;

import retrofit2.Retrofit;

public final class ShaleApiModule_ProvideConstantApiFactory implements Factory<ConstantsApiService> {
  private final ShaleApiModule module;

  private final Provider<Retrofit> retrofitProvider;

  public ShaleApiModule_ProvideConstantApiFactory(
      ShaleApiModule module, Provider<Retrofit> retrofitProvider) {
    assert module != null;
    this.module = module;
    assert retrofitProvider != null;
    this.retrofitProvider = retrofitProvider;
  }

  @Override
  public ConstantsApiService get() {
    // If provideConstantApi returns null, checkNotNull throws a NullPointerException with this
    // message instead of handing null to the caller.
    return Preconditions.checkNotNull(
        module.provideConstantApi(retrofitProvider.get()),
        "Cannot return null from a non-@Nullable @Provides method");
  }

  public static Factory<ConstantsApiService> create(
      ShaleApiModule module, Provider<Retrofit> retrofitProvider) {
    return new ShaleApiModule_ProvideConstantApiFactory(module, retrofitProvider);
  }
}

/*
 * Produces the TruckApiService by passing the provider's Retrofit to the module's provideTruckApi
 * method. The constructor stores references only, and each get() runs the whole chain again and
 * refuses a null result.
 */
package com.belrolio.logistics.api.module;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

import javax.inject.Provider;

import com.belrolio.logistics.api.serviceinterface.TruckApiService;

import retrofit2.Retrofit;

public final class ShaleApiModule_ProvideTruckApiFactory implements Factory<TruckApiService> {
  private final ShaleApiModule module;

  private final Provider<Retrofit> retrofitProvider;

  public ShaleApiModule_ProvideTruckApiFactory(
      ShaleApiModule module, Provider<Retrofit> retrofitProvider) {
    // Assertions must be enabled for these checks to run. Without them a null is stored and later
    // causes a NullPointerException in get().
    assert module != null;
    this.module = module;
    assert retrofitProvider != null;
    this.retrofitProvider = retrofitProvider;
  }

  @Override
  public TruckApiService get() {
    return Preconditions.checkNotNull(
        module.provideTruckApi(retrofitProvider.get()),
        "Cannot return null from a non-@Nullable @Provides method");
  }

  public static Factory<TruckApiService> create(
      ShaleApiModule module, Provider<Retrofit> retrofitProvider) {
    return new ShaleApiModule_ProvideTruckApiFactory(module, retrofitProvider);
  }
}

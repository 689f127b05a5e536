/*
 * Creates the RouteApiService by passing the Retrofit from the stored provider to provideRouteApi.
 * The factory holds only the module and that provider, so every get() yields whatever the module
 * returns for a fresh provider lookup.
 */
package com.belrolio.logistics.api.module;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

import javax.inject.Provider;

import com.belrolio.logistics.api.serviceinterface.RouteApiService;

import retrofit2.Retrofit;

public final class ShaleApiModule_ProvideRouteApiFactory implements Factory<RouteApiService> {
  private final ShaleApiModule module;

  private final Provider<Retrofit> retrofitProvider;

  public ShaleApiModule_ProvideRouteApiFactory(
      ShaleApiModule module, Provider<Retrofit> retrofitProvider) {
    assert module != null;
    this.module = module;
    assert retrofitProvider != null;
    this.retrofitProvider = retrofitProvider;
  }

  @Override
  public RouteApiService get() {
    // A null from provideRouteApi becomes a NullPointerException with the message below, rather
    // than a null that would fail later at a call site.
    return Preconditions.checkNotNull(
        module.provideRouteApi(retrofitProvider.get()),
        "Cannot return null from a non-@Nullable @Provides method");
  }

  public static Factory<RouteApiService> create(
      ShaleApiModule module, Provider<Retrofit> retrofitProvider) {
    return new ShaleApiModule_ProvideRouteApiFactory(module, retrofitProvider);
  }
}

/*
 * Creates the WaypointApiService on each get() by passing the Retrofit from the stored provider to
 * the module's provideWaypointApi method. A null result is rejected, and create() offers the same
 * construction through a static method typed as Factory.
 */
package com.belrolio.logistics.api.module;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

import javax.inject.Provider;

import com.belrolio.logistics.api.serviceinterface.WaypointApiService;

import retrofit2.Retrofit;

public final class ShaleApiModule_ProvideWaypointApiFactory implements Factory<WaypointApiService> {
  private final ShaleApiModule module;

  private final Provider<Retrofit> retrofitProvider;

  public ShaleApiModule_ProvideWaypointApiFactory(
      ShaleApiModule module, Provider<Retrofit> retrofitProvider) {
    assert module != null;
    this.module = module;
    assert retrofitProvider != null;
    this.retrofitProvider = retrofitProvider;
  }

  @Override
  public WaypointApiService get() {
    // The service is not kept after this call, so a caller that wants one shared instance has to
    // hold on to it or wrap this factory.
    return Preconditions.checkNotNull(
        module.provideWaypointApi(retrofitProvider.get()),
        "Cannot return null from a non-@Nullable @Provides method");
  }

  public static Factory<WaypointApiService> create(
      ShaleApiModule module, Provider<Retrofit> retrofitProvider) {
    return new ShaleApiModule_ProvideWaypointApiFactory(module, retrofitProvider);
  }
}

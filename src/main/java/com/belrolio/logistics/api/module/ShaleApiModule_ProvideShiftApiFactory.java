/*
 * Produces the ShiftApiService through the module's provideShiftApi method, fed with the Retrofit
 * the stored provider gives at call time. The constructor only stores references, and get()
 * performs all of the work on each call.
 */
package com.belrolio.logistics.api.module;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

import javax.inject.Provider;

import com.belrolio.logistics.api.serviceinterface.ShiftApiService;

import retrofit2.Retrofit;

public final class ShaleApiModule_ProvideShiftApiFactory implements Factory<ShiftApiService> {
  private final ShaleApiModule module;

  private final Provider<Retrofit> retrofitProvider;

  public ShaleApiModule_ProvideShiftApiFactory(
      ShaleApiModule module, Provider<Retrofit> retrofitProvider) {
    // Effective only with assertions enabled. Otherwise null slips through and triggers a
    // NullPointerException when get() first runs.
    assert module != null;
    this.module = module;
    assert retrofitProvider != null;
    this.retrofitProvider = retrofitProvider;
  }

  @Override
  public ShiftApiService get() {
    return Preconditions.checkNotNull(
        module.provideShiftApi(retrofitProvider.get()),
        "Cannot return null from a non-@Nullable @Provides method");
  }

  public static Factory<ShiftApiService> create(
      ShaleApiModule module, Provider<Retrofit> retrofitProvider) {
    return new ShaleApiModule_ProvideShiftApiFactory(module, retrofitProvider);
  }
}

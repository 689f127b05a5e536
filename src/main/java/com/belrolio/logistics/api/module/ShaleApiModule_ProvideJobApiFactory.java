/*
 * Produces the JobApiService by giving the Retrofit from the stored provider to the module's
 * provideJobApi method. Both the Retrofit lookup and the module call happen on each get().
 */
package com.belrolio.logistics.api.module;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

import javax.inject.Provider;

import com.belrolio.logistics.api.serviceinterface.JobApiService;

import retrofit2.Retrofit;

public final class ShaleApiModule_ProvideJobApiFactory implements Factory<JobApiService> {
  private final ShaleApiModule module;

  private final Provider<Retrofit> retrofitProvider;

  public ShaleApiModule_ProvideJobApiFactory(
      ShaleApiModule module, Provider<Retrofit> retrofitProvider) {
    // Asserts are skipped unless assertions are enabled. In that case a null module or provider is
    // accepted here and fails with a NullPointerException when get() runs.
    assert module != null;
    this.module = module;
    assert retrofitProvider != null;
    this.retrofitProvider = retrofitProvider;
  }

  @Override
  public JobApiService get() {
    return Preconditions.checkNotNull(
        module.provideJobApi(retrofitProvider.get()),
        "Cannot return null from a non-@Nullable @Provides method");
  }

  public static Factory<JobApiService> create(
      ShaleApiModule module, Provider<Retrofit> retrofitProvider) {
    return new ShaleApiModule_ProvideJobApiFactory(module, retrofitProvider);
  }
}

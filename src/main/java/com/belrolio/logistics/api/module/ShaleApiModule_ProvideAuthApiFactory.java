/*
 * Produces the AuthApiService by passing the Retrofit instance from the stored provider to the
 * module's provideAuthApi method. Retrofit is fetched on each get() call rather than at
 * construction, and a null result becomes a NullPointerException.
 */
package com.belrolio.logistics.api.module;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

import javax.inject.Provider;

import com.belrolio.logistics.api.serviceinterface.AuthApiService;

import retrofit2.Retrofit;

public final class ShaleApiModule_ProvideAuthApiFactory implements Factory<AuthApiService> {
  private final ShaleApiModule module;

  private final Provider<Retrofit> retrofitProvider;

  public ShaleApiModule_ProvideAuthApiFactory(
      ShaleApiModule module, Provider<Retrofit> retrofitProvider) {
    // Checked only when assertions are enabled. Without them a null here shows up as a
    // NullPointerException on the first get().
    assert module != null;
    this.module = module;
    assert retrofitProvider != null;
    this.retrofitProvider = retrofitProvider;
  }

  @Override
  public AuthApiService get() {
    return Preconditions.checkNotNull(
        module.provideAuthApi(retrofitProvider.get()),
        "Cannot return null from a non-@Nullable @Provides method");
  }

  public static Factory<AuthApiService> create(
      ShaleApiModule module, Provider<Retrofit> retrofitProvider) {
    return new ShaleApiModule_ProvideAuthApiFactory(module, retrofitProvider);
  }
}

/*
 * Supplies the LoginApiService, which is the kind of object the ApiManager factory needs as its
 * first dependency. It does this by handing the provider's Retrofit to the module's
 * provideLoginApi on each get() call and refusing a null result.
 */
package com.belrolio.logistics.api.module;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

import javax.inject.Provider;

import com.belrolio.logistics.api.serviceinterface.LoginApiService;

import retrofit2.Retrofit;

public final class ShaleApiModule_ProvideLoginApiFactory implements Factory<LoginApiService> {
  private final ShaleApiModule module;

  private final Provider<Retrofit> retrofitProvider;

  public ShaleApiModule_ProvideLoginApiFactory(
      ShaleApiModule module, Provider<Retrofit> retrofitProvider) {
    assert module != null;
    this.module = module;
    assert retrofitProvider != null;
    this.retrofitProvider = retrofitProvider;
  }

  @Override
  public LoginApiService get() {
    // The Retrofit provider is asked here and not in the constructor, so a failure in building
    // Retrofit surfaces only when the service is first requested.
    return Preconditions.checkNotNull(
        module.provideLoginApi(retrofitProvider.get()),
        "Cannot return null from a non-@Nullable @Provides method");
  }

  public static Factory<LoginApiService> create(
      ShaleApiModule module, Provider<Retrofit> retrofitProvider) {
    return new ShaleApiModule_ProvideLoginApiFactory(module, retrofitProvider);
  }
}

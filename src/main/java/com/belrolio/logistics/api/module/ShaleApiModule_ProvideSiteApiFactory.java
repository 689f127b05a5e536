/*
 * Supplies the SiteApiService by handing a Retrofit from the provider to the module's
 * provideSiteApi method. No instance is kept between calls, and a null result throws a
 * NullPointerException with the message below.
 */
package com.belrolio.logistics.api.module;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

import javax.inject.Provider;

import com.belrolio.logistics.api.serviceinterface.SiteApiService;

import retrofit2.Retrofit;

public final class ShaleApiModule_ProvideSiteApiFactory implements Factory<SiteApiService> {
  private final ShaleApiModule module;

  private final Provider<Retrofit> retrofitProvider;

  public ShaleApiModule_ProvideSiteApiFactory(
      ShaleApiModule module, Provider<Retrofit> retrofitProvider) {
    assert module != null;
    this.module = module;
    assert retrofitProvider != null;
    this.retrofitProvider = retrofitProvider;
  }

  @Override
  public SiteApiService get() {
    // Retrofit is looked up here on each call, so the module receives whatever instance the
    // provider returns at that moment.
    return Preconditions.checkNotNull(
        module.provideSiteApi(retrofitProvider.get()),
        "Cannot return null from a non-@Nullable @Provides method");
  }

  public static Factory<SiteApiService> create(
      ShaleApiModule module, Provider<Retrofit> retrofitProvider) {
    return new ShaleApiModule_ProvideSiteApiFactory(module, retrofitProvider);
  }
}

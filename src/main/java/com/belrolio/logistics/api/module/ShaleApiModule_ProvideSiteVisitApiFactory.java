/*
 * Builds the SiteVisitApiService from the module's provideSiteVisitApi method and a Retrofit
 * obtained from the stored provider. The lookup and the module call are repeated on each get(),
 * and a null service is rejected with a NullPointerException.
 */
package com.belrolio.logistics.api.module;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

import javax.inject.Provider;

import com.belrolio.logistics.api.serviceinterface.SiteVisitApiService;

import retrofit2.Retrofit;

public final class ShaleApiModule_ProvideSiteVisitApiFactory
    implements Factory<SiteVisitApiService> {
  private final ShaleApiModule module;

  private final Provider<Retrofit> retrofitProvider;

  public ShaleApiModule_ProvideSiteVisitApiFactory(
      ShaleApiModule module, Provider<Retrofit> retrofitProvider) {
    assert module != null;
    this.module = module;
    assert retrofitProvider != null;
    this.retrofitProvider = retrofitProvider;
  }

  @Override
  public SiteVisitApiService get() {
    // Because checkNotNull wraps the module call, a null return fails at this point with the
    // message below, rather than later where the service is used.
    return Preconditions.checkNotNull(
        module.provideSiteVisitApi(retrofitProvider.get()),
        "Cannot return null from a non-@Nullable @Provides method");
  }

  public static Factory<SiteVisitApiService> create(
      ShaleApiModule module, Provider<Retrofit> retrofitProvider) {
    return new ShaleApiModule_ProvideSiteVisitApiFactory(module, retrofitProvider);
  }
}

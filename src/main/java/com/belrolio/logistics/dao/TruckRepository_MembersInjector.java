/*
 * Sets TruckRepository's api field from a Dagger Provider. create wraps the provider.
 * injectMembers rejects a null target with NullPointerException and otherwise assigns whatever
 * service the provider returns.
 */
package com.belrolio.logistics.dao;

import com.belrolio.logistics.api.serviceinterface.TruckApiService;

import dagger.MembersInjector;
import javax.inject.Provider;

public final class TruckRepository_MembersInjector implements MembersInjector<TruckRepository> {
  private final Provider<TruckApiService> apiProvider;

  public TruckRepository_MembersInjector(Provider<TruckApiService> apiProvider) {
    assert apiProvider != null;
    this.apiProvider = apiProvider;
  }

  public static MembersInjector<TruckRepository> create(Provider<TruckApiService> apiProvider) {
    return new TruckRepository_MembersInjector(apiProvider);
  }

  @Override
  public void injectMembers(TruckRepository instance) {
    if (instance == null) {
      throw new NullPointerException("Cannot inject members into a null reference");
    }
    // The provider is asked again on every call.
    instance.api = apiProvider.get();
  }
}

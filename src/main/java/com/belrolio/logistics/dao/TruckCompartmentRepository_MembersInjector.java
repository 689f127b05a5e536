/*
 * Sets TruckCompartmentRepository's api field from a Dagger Provider. create wraps the provider.
 * injectMembers throws NullPointerException for a null target and otherwise asks the provider for
 * a service and assigns it.
 */
package com.belrolio.logistics.dao;

import com.belrolio.logistics.api.serviceinterface.TruckCompartmentApiService;

import dagger.MembersInjector;
import javax.inject.Provider;

public final class TruckCompartmentRepository_MembersInjector
    implements MembersInjector<TruckCompartmentRepository> {
  private final Provider<TruckCompartmentApiService> apiProvider;

  public TruckCompartmentRepository_MembersInjector(
      Provider<TruckCompartmentApiService> apiProvider) {
    assert apiProvider != null;
    this.apiProvider = apiProvider;
  }

  public static MembersInjector<TruckCompartmentRepository> create(
      Provider<TruckCompartmentApiService> apiProvider) {
    return new TruckCompartmentRepository_MembersInjector(apiProvider);
  }

  @Override
  public void injectMembers(TruckCompartmentRepository instance) {
    if (instance == null) {
      throw new NullPointerException("Cannot inject members into a null reference");
    }
    // Each call asks the provider again, so repeated injection replaces the field.
    instance.api = apiProvider.get();
  }
}
